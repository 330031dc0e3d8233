/*
 * Holds the settings the launcher keeps between runs as serializable data classes whose fields all
 * have defaults, so a stored config that lacks fields still decodes to a complete one.
 * LauncherConfig nests the UI, server, Java, launch, download, storage and endpoint groups.
 * effectiveParallelism turns the download group's 0 into a count taken from the processor number
 * and clamped to 2..8, so 12 processors give 8 and 1 processor gives 2.
 */
package dev.dorravo.launcher.config

import dev.dorravo.launcher.launch.LaunchSettings
import kotlinx.serialization.Serializable

/** Everything the launcher keeps between runs, stored as `config.json` in the data folder. */
@Serializable
data class LauncherConfig(
    val onboardingComplete: Boolean = false,
    val ui: UiConfig = UiConfig(),
    val lastInstanceId: String? = null,
    val gameServer: GameServerConfig = GameServerConfig(),
    val websiteUrl: String = "http://localhost:8787",
    val java: JavaConfig = JavaConfig(),
    val launch: LaunchSettings = LaunchSettings(),
    val download: DownloadConfig = DownloadConfig(),
    val storage: StorageConfig = StorageConfig(),
    val endpoints: Endpoints = Endpoints(),
) {
    /** The configured download parallelism, or one derived from the processor count when it is 0 (auto). */
    fun effectiveParallelism(): Int =
        if (download.parallelism > 0) download.parallelism
        else Runtime.getRuntime().availableProcessors().coerceIn(2, 8)
}

/**
 * The server the launched game joins when autoConnect is on: address() becomes the quick-play
 * argument of the launch command. Port 25565 gives just "localhost", while port 25570 gives
 * "localhost:25570".
 */
@Serializable
data class GameServerConfig(
    val host: String = "localhost",
    val port: Int = 25565,
    val autoConnect: Boolean = true,
) {
    /** host:port, the port left out when it is the game's default. */
    fun address(): String = if (port == 25565) host else "$host:$port"
}

/** [path] is the Java home the player chose or the launcher installed. */
@Serializable
data class JavaConfig(val path: String? = null)

/** parallelism 0 means auto; bandwidthLimitMbps 0 means unlimited. */
@Serializable
data class DownloadConfig(val parallelism: Int = 0, val bandwidthLimitMbps: Int = 0)

/** Folders the player moved; null means the default under the data folder. */
@Serializable
data class StorageConfig(val minecraftMetaDir: String? = null, val javaInstallDir: String? = null)

/** The servers the launcher talks to. */
@Serializable
data class Endpoints(
    /** The launcher's own backend: accounts, profile, server status, pack catalog, releases. */
    val backend: String = "http://localhost:8787",
    val versionManifest: String = "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json",
    val assets: String = "https://resources.download.minecraft.net",
    val fabricMeta: String = "https://meta.fabricmc.net",
    val modrinthApi: String = "https://api.modrinth.com/v2",
    val javaRuntime: String = "https://api.adoptium.net/v3",
)
