/*
 * Holds an available launcher update's versions, asset, release time, channel and apply mode.
 */
package dev.dorravo.launcher.update

data class LauncherUpdateInfo(
    val currentVersion: String,
    val remoteVersion: String,
    val asset: LauncherReleaseAsset,
    val releasedAt: String,
    val channel: InstallChannel,
    val applyMode: UpdateApplyMode,
)
