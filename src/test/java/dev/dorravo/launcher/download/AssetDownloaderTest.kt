/*
 * Runs AssetDownloader against a JDK HttpServer on a free port to check two failures: a body whose
 * SHA-256 differs from the expected one, and a download cancelled while its server has stopped
 * sending. Either way the target folder must end up empty, so no unverified or partial file stays
 * behind.
 */
package dev.dorravo.launcher.download

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import kotlin.io.path.listDirectoryEntries
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AssetDownloaderTest {
    @Test
    fun wrongSha256IsRefused() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/file.bin") { exchange ->
            val body = exchange.requestURI.path.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val dir = Files.createTempDirectory("downloads")
            val request = DownloadRequest(
                assetId = "file",
                url = "http://localhost:${server.address.port}/file.bin",
                target = dir.resolve("file.bin"),
                sha256 = "0".repeat(64),
            )
            // The whole body arrives, so the failure comes from the hash check and is reported as
            // an IOException.
            val error = assertFailsWith<IOException> { AssetDownloader().download(request) }
            assertContains(error.message.orEmpty(), "does not match")
            assertEquals(emptyList(), dir.listDirectoryEntries())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun cancelEndsADownloadWhoseServerStoppedSending() = runBlocking {
        val stalled = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/stall.bin") { exchange ->
            exchange.sendResponseHeaders(200, 1_000_000)
            exchange.responseBody.write(ByteArray(10))
            exchange.responseBody.flush()
            stalled.await()
        }
        server.start()
        try {
            val dir = Files.createTempDirectory("downloads")
            val request = DownloadRequest("stall", "http://localhost:${server.address.port}/stall.bin", dir.resolve("stall.bin"))
            val job = launch(Dispatchers.IO) { AssetDownloader().download(request) }
            // The pause lets the download reach the stalled read before it is cancelled.
            delay(1_000)
            job.cancel()
            // Joining within five seconds shows that cancellation gets through a read blocked on
            // the socket.
            withTimeout(5_000) { job.join() }
            assertEquals(emptyList(), dir.listDirectoryEntries())
        } finally {
            // Releases the handler thread so the server can stop.
            stalled.countDown()
            server.stop(0)
        }
    }
}
