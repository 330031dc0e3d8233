package dev.dorravo.launcher.instance

import dev.dorravo.launcher.loader.LoaderType
import kotlinx.serialization.Serializable

/** A pack of the backend's catalog; the "default" pack is the game server's. */
@Serializable
data class RemotePack(
    val id: String,
    val name: String,
    val version: String,
    val gameVersion: String,
    val loader: LoaderType = LoaderType.FABRIC,
    val loaderVersion: String? = null,
)

/** A catalog pack with whether it is newer than the installed one. */
data class ModpackUpdate(val pack: RemotePack, val installedVersion: String?, val hasUpdate: Boolean)
