/*
 * Holds the release asset record and the enums the update code chooses by. An InstallChannel picks
 * which asset to download by matching its assetId.
 */
package dev.dorravo.launcher.update

import kotlinx.serialization.Serializable

/** A downloadable file of a launcher release; [sha256] is empty when the release gives none. */
@Serializable
data class LauncherReleaseAsset(
    val id: String,
    val filename: String,
    val url: String,
    val sha256: String = "",
)

/** How this launcher was installed, which decides the release asset it takes: the one whose id is [assetId]. */
enum class InstallChannel(val assetId: String) {
    /**
     * These ids are what channel compares the marker text against, so renaming one makes existing
     * markers fall back to OS detection.
     */
    WINDOWS_INSTALLER("windows-installer"),
    MAC_DMG("mac-dmg"),
    LINUX_APPIMAGE("linux-appimage"),
    APP_IMAGE_TREE("app-image-tree"),
}

/** How a downloaded release is put in place. */
enum class UpdateApplyMode { INNO_SILENT, OPEN_PACKAGE, TREE_REPLACE }

/** Thrown by the applier once a package was handed to the system to open; the update counts as done. */
class OpenPackageApplied : RuntimeException("Update package opened")
