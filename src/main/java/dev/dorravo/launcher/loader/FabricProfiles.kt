/*
 * Installs and checks the Fabric loader version profile of an instance, storing it through
 * GameFiles under an id built from the loader and game versions. install fetches the profile JSON
 * from the configured Fabric meta endpoint, reads it back from disk and then downloads the
 * libraries it lists. isReady checks the same profile and libraries without downloading anything.
 */
package dev.dorravo.launcher.loader

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.download.DownloadRequest
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.GameFiles
import dev.dorravo.launcher.launch.VersionFile

/** Fabric loader profiles: an instance's profile, kept beside the game's version files, and its libraries. */
internal class FabricProfiles(private val service: LauncherService, private val files: GameFiles) {
    /**
     * Loader 0.15.0 on game 1.20.1 gives fabric-loader-0.15.0-1.20.1.
     */
    private fun id(instance: LauncherInstance) = "fabric-loader-${instance.loaderVersion}-${instance.gameVersion}"

    fun local(instance: LauncherInstance): VersionFile? = files.local(id(instance))

    /** True when [instance] needs no loader or its profile and libraries are on disk. */
    fun isReady(instance: LauncherInstance): Boolean =
        instance.loader != LoaderType.FABRIC || local(instance)?.let { files.present(files.libraryRequests(it)) } == true

    suspend fun install(instance: LauncherInstance): VersionFile {
        val loader = instance.loaderVersion ?: error("No loader version for ${instance.name}")
        val url = "${service.config.value.endpoints.fabricMeta}/v2/versions/loader/${instance.gameVersion}/$loader/profile/json"
        service.downloader().download(DownloadRequest("fabric $loader", url, files.versionFile(id(instance))))
        // The profile is read back from the written file because the library requests are built
        // from it. A missing or unreadable file stops the install before any library download.
        val profile = local(instance) ?: error("Unreadable loader profile ${id(instance)}")
        files.download(files.libraryRequests(profile))
        return profile
    }
}
