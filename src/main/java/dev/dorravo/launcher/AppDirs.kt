/*
 * Resolves the data folder anew on each call: the hf.home property when it is set and not blank,
 * otherwise .hf-launcher in the user's home folder, with the logs, downloads and work folders
 * inside it.
 */
package dev.dorravo.launcher

import java.nio.file.Path

/** The launcher's folders, all under one data folder that the `hf.home` system property relocates. */
object AppDirs {
    fun dataDir(): Path =
        System.getProperty("hf.home")?.takeIf { it.isNotBlank() }?.let { Path.of(it) }
            ?: Path.of(System.getProperty("user.home"), ".hf-launcher")

    fun logsDir(): Path = dataDir().resolve("logs")

    fun downloadDir(): Path = dataDir().resolve("downloads")

    fun workDir(): Path = dataDir().resolve("work")
}
