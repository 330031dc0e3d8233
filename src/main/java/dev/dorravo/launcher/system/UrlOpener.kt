/*
 * Tries the AWT desktop browse action first. When that action is unsupported or throws, it runs
 * the platform's open command, chosen from os.name. A failure to start that command is logged to
 * LogBuffer, not thrown.
 */
package dev.dorravo.launcher.system

import dev.dorravo.launcher.logging.LogBuffer
import java.awt.Desktop
import java.net.URI

/** Opens a web address in the system browser, falling back to the platform's open command. */
object UrlOpener {
    fun open(url: String) {
        val browsed = runCatching {
            val desktop = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)
            if (desktop) Desktop.getDesktop().browse(URI(url))
            // Yields whether browse was attempted, so an unsupported desktop falls through to the
            // command.
            desktop
        }.getOrDefault(false)
        if (browsed) return
        val os = System.getProperty("os.name").lowercase()
        val command = when {
            os.contains("win") -> listOf("rundll32", "url.dll,FileProtocolHandler", url)
            os.contains("mac") -> listOf("open", url)
            else -> listOf("xdg-open", url)
        }
        runCatching { ProcessBuilder(command).start() }
            .onFailure { LogBuffer.error("Open $url: ${it.message}") }
    }
}
