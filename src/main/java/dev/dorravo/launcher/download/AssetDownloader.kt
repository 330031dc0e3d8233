/*
 * Fetches files over HTTP into a temporary file beside the target and moves it into place only
 * after every given hash matches, so the target is either the old file or a complete, checked one.
 * download skips targets that already match and streams the body in 64 KiB reads, while a child
 * coroutine closes the body on cancellation. Each read is paced against a time budget shared by
 * all downloads of one instance. downloadAll runs download for many requests under a semaphore of
 * parallelism permits.
 */
package dev.dorravo.launcher.download

import java.io.IOException
import java.io.OutputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.HexFormat
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Fetches files over HTTP into place, checking their hashes; shared by every download of the launcher.
 * [bandwidthLimitMbps] > 0 caps the rate of all its downloads together, in megabits per second.
 */
class AssetDownloader(
    private val http: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build(),
    private val parallelism: Int = 4,
    private val bandwidthLimitMbps: Int = 0,
) {
    // The moment (System.nanoTime) until which the bytes already read use up the bandwidth.
    private var pacedUntil = System.nanoTime()

    /** Downloads [req] unless its target already matches the given hash; a wrong hash throws [IOException]. */
    suspend fun download(req: DownloadRequest): Unit = withContext(Dispatchers.IO) {
        val hashes = listOfNotNull(req.sha256?.let { "SHA-256" to it }, req.sha1?.let { "SHA-1" to it })
        val target = req.target.toAbsolutePath()
        // Only a file with at least one expected hash can be kept; without hashes the target is
        // always fetched again.
        if (hashes.isNotEmpty() && Files.isRegularFile(target) && matches(target, hashes)) return@withContext
        Files.createDirectories(target.parent)
        // The temporary file sits beside the target, so the final move stays on one filesystem.
        val tmp = Files.createTempFile(target.parent, "${target.fileName}.", ".part")
        try {
            val request = HttpRequest.newBuilder(URI.create(req.url)).GET().build()
            val response = http.sendAsync(request, HttpResponse.BodyHandlers.ofInputStream()).await()
            response.body().use { body ->
                // A cancel closes the body, so a read that waits on a server no longer sending ends.
                val closer = launch { try { awaitCancellation() } finally { body.close() } }
                if (response.statusCode() !in 200..299) {
                    throw IOException("HTTP ${response.statusCode()} for ${req.assetId} (${req.url})")
                }
                Files.newOutputStream(tmp).use { out ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        ensureActive()
                        // When the closer breaks a read, ensureActive throws first, so the failure
                        // surfaces as the cancellation rather than as an IOException.
                        val n = try { body.read(buf) } catch (e: IOException) { ensureActive(); throw e }
                        if (n < 0) break
                        out.write(buf, 0, n)
                        pace(n)
                    }
                }
                // Without this cancel the closer would keep waiting, and withContext, which waits
                // for its children, would never return.
                closer.cancel()
            }
            // With no hashes given, matches returns true, so the part file is moved without a
            // check.
            if (!matches(tmp, hashes)) throw IOException("Hash does not match for ${req.assetId} (${req.url})")
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING)
        } finally {
            // After a successful move the part file is gone and this does nothing; on any failure
            // it removes the partial download.
            Files.deleteIfExists(tmp)
        }
    }

    /** Downloads [requests], [parallelism] at a time, calling [onProgress] after each file. */
    suspend fun downloadAll(
        requests: List<DownloadRequest>,
        onProgress: (done: Int, total: Int) -> Unit = { _, _ -> },
    ) = coroutineScope {
        // A parallelism of 0 or below still allows one download at a time.
        val permits = Semaphore(parallelism.coerceAtLeast(1))
        val done = AtomicInteger()
        for (req in requests) {
            launch(Dispatchers.IO) {
                permits.withPermit { download(req) }
                // onProgress runs on IO threads, possibly several at once, after each finished
                // file. A failed download cancels the scope and the other downloads with it, so
                // the count then stops short of the total.
                onProgress(done.incrementAndGet(), requests.size)
            }
        }
    }

    private suspend fun pace(bytes: Int) {
        // A limit of 0 or below turns pacing off.
        if (bandwidthLimitMbps <= 0) return
        val waitNanos = synchronized(this) {
            val now = System.nanoTime()
            // bytes * 8 bits at bandwidthLimitMbps * 10^6 bits per second, in nanoseconds.
            pacedUntil = maxOf(pacedUntil, now) + bytes * 8_000L / bandwidthLimitMbps
            pacedUntil - now
        }
        delay(waitNanos / 1_000_000)
    }

    /**
     * Every listed algorithm must match, compared case-insensitively, and each algorithm rereads
     * the whole file.
     */
    private fun matches(file: Path, hashes: List<Pair<String, String>>): Boolean =
        hashes.all { (algorithm, hex) ->
            val digest = MessageDigest.getInstance(algorithm)
            Files.newInputStream(file).use { DigestInputStream(it, digest).transferTo(OutputStream.nullOutputStream()) }
            HexFormat.of().formatHex(digest.digest()).equals(hex, ignoreCase = true)
        }
}
