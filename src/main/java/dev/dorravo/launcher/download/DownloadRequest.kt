package dev.dorravo.launcher.download

import java.nio.file.Path

/** One file to fetch from [url] into [target]; each given hash (hex) must match the file. */
data class DownloadRequest(
    val assetId: String,
    val url: String,
    val target: Path,
    val sha256: String? = null,
    val sha1: String? = null,
)
