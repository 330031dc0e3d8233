/*
 * Opens a path with the desktop's default handler and falls back to the platform's own open
 * command.
 */
package dev.dorravo.launcher.platform

import dev.dorravo.launcher.logging.Console
import java.awt.Desktop
import java.nio.file.Path

/** Opens a file or folder with the system's default application or file manager. */
object FileOpener {
    fun open(path: Path) {
        val file = path.toFile()
        val desktop = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)
        // The fallback runs when AWT Desktop lacks OPEN or when opening throws.
        if (desktop && runCatching { Desktop.getDesktop().open(file) }.isSuccess) return
        // The command is chosen from os.name: names containing win use explorer, those containing
        // mac use open, and anything else uses xdg-open. A failure to start it is only logged.
        val os = System.getProperty("os.name").lowercase()
        val command = when {
            os.contains("win") -> "explorer"
            os.contains("mac") -> "open"
            else -> "xdg-open"
        }
        runCatching { ProcessBuilder(command, file.absolutePath).start() }
            .onFailure { Console.error("Cannot open $file: ${it.message}") }
    }
}
