/*
 * Empties an instance's game folder for a repair while keeping the player's own entries.
 */
package dev.dorravo.launcher.h

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

/** Files of an instance's game folder. */
object LauncherFiles {
    private val playerFiles = setOf("saves", "screenshots", "options.txt", "servers.dat")

    /** Repair: deletes what the launcher put in [dir] so the next launch fetches it again; the player's worlds, screenshots and options stay. */
    @OptIn(ExperimentalPathApi::class)
    fun clear(dir: Path) {
        if (!Files.isDirectory(dir)) return
        // Only top-level names are compared, so a kept folder like saves stays whole; the listing
        // is closed before anything is deleted.
        Files.list(dir).use { it.toList() }.filter { it.fileName.toString() !in playerFiles }.forEach { it.deleteRecursively() }
    }
}
