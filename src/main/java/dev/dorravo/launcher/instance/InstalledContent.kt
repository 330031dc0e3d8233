package dev.dorravo.launcher.instance

import kotlinx.serialization.Serializable

/** Content installed into an instance from the content API; [kind] is its folder ("mods", "resourcepacks", "shaderpacks"). */
@Serializable
data class InstalledContent(
    val projectId: String,
    val versionId: String,
    val title: String,
    val fileName: String,
    val kind: String = "mods",
    val versionNumber: String? = null,
)

/** The outcome of an install or update: the entry on success, the error's message otherwise. */
data class InstallResult(
    val success: Boolean,
    val entry: InstalledContent? = null,
    val message: String? = null,
)
