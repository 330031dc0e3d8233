/*
 * Shows a notification through the first way that works: a tray balloon, then the notify-send
 * command, then a log entry.
 */
package dev.dorravo.launcher.h

import dev.dorravo.launcher.logging.LogBuffer
import java.awt.GraphicsEnvironment
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage

/** A desktop notification: the system tray's message, else `notify-send`, else a log line. */
object DesktopNotification {
    /**
     * A blank 16×16 icon is added to the tray once, on the first message, and stays there.
     */
    private val trayIcon: TrayIcon by lazy {
        TrayIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)).also { SystemTray.getSystemTray().add(it) }
    }

    fun show(title: String, message: String) {
        val shown = !GraphicsEnvironment.isHeadless() && SystemTray.isSupported() &&
            runCatching { trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO) }.isSuccess
        if (shown) return
        // Only a failure to start notify-send is logged.
        runCatching { ProcessBuilder("notify-send", title, message).start() }
            .onFailure { LogBuffer.info("$title: $message") }
    }
}
