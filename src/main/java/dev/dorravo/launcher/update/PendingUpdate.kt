package dev.dorravo.launcher.update

import kotlinx.serialization.Serializable

/**
 * The persisted record of a downloaded update that is waiting to be applied.
 */
@Serializable
data class PendingUpdate(
    val remoteVersion: String,
    val assetId: String,
    val assetFilename: String,
    val downloadedPath: String,
    /** SHA-256 hex of the downloaded payload (empty when unknown). */
    val sha256: String = "",
    val installRoot: String,
    val relaunchCmd: List<String>,
    val channel: String,
    val applyMode: String,
    /** The extracted staging dir for the payload (empty when there is none). */
    val stagingDir: String = "",
    /** The pid of the launcher that wrote this record. */
    val launcherPid: Long = 0L,
    val writtenAtEpochMs: Long = System.currentTimeMillis(),
)
