/*
 * Builds a LauncherService for tests on a new temporary folder, named in the hf.home property,
 * whose config.json points the endpoints and website at one local server started lazily.
 */
package dev.dorravo.launcher

import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.stubs.StandIns
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json

/** A LauncherService on a fresh data folder, its servers pointed at the stand-ins started in-process. */
object StandInFixture {
    /**
     * Started on first use, then shared by every service built here.
     */
    val server by lazy { StandIns.start() }
    val base: String get() = "http://localhost:${server.address.port}"

    fun service(config: LauncherConfig = LauncherConfig()): LauncherService {
        val home: Path = Files.createTempDirectory("hf-home")
        // A process-wide property, so each call moves the home to its new folder.
        System.setProperty("hf.home", home.toString())
        val pointed = config.copy(endpoints = StandIns.endpoints(base), websiteUrl = base)
        Files.writeString(home.resolve("config.json"), Json.encodeToString(LauncherConfig.serializer(), pointed))
        return LauncherService()
    }
}
