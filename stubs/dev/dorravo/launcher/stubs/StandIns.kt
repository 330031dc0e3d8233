/*
 * Every remote service is imitated by one HTTP server bound to localhost, so nothing outside this
 * machine is contacted.
 */
package dev.dorravo.launcher.stubs

import com.sun.net.httpserver.HttpServer
import dev.dorravo.launcher.config.Endpoints
import dev.dorravo.launcher.config.LauncherConfig
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json

/**
 * Starts every stand-in (backend, game files, loader metadata, Java runtime, content API) on one
 * local HTTP server; `main` also writes a config pointing a fresh data folder at it.
 */
object StandIns {
    fun start(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        val base = "http://localhost:${server.address.port}"
        BackendStub.register(server, base)
        PackCatalogStub.register(server, base)
        GameFilesStub.register(server, base)
        ContentApiStub.register(server, base)
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return server
    }

    /** The launcher's server settings for stand-ins listening at [base]. */
    fun endpoints(base: String) = Endpoints(
        backend = base,
        versionManifest = "$base/mc/version_manifest_v2.json",
        assets = "$base/assets",
        fabricMeta = "$base/fabric",
        modrinthApi = "$base/content/v2",
        javaRuntime = "$base/java/v3",
    )
}

/** `--port N` (default 8787) and `--home DIR`: serves until stopped; writes DIR/config.json for the launcher. */
fun main(args: Array<String>) {
    val port = args.indexOf("--port").takeIf { it >= 0 }?.let { args[it + 1].toInt() } ?: 8787
    val server = StandIns.start(port)
    val base = "http://localhost:${server.address.port}"
    args.indexOf("--home").takeIf { it >= 0 }?.let { Path.of(args[it + 1]) }?.let { home ->
        Files.createDirectories(home)
        val config = LauncherConfig(endpoints = StandIns.endpoints(base), websiteUrl = base)
        Files.writeString(home.resolve("config.json"), Json { encodeDefaults = true }.encodeToString(LauncherConfig.serializer(), config))
    }
    println("Stand-ins listening at $base")
}
