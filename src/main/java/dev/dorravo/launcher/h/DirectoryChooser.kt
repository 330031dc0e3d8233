/*
 * Asks the player for a folder through a Swing dialog and returns its absolute path.
 */
package dev.dorravo.launcher.h

import java.awt.GraphicsEnvironment
import javax.swing.JFileChooser

/** A folder chooser: the picked folder's path, or null when cancelled or without a display. */
object DirectoryChooser {
    fun pick(title: String): String? {
        if (GraphicsEnvironment.isHeadless()) return null
        val chooser = JFileChooser().apply {
            dialogTitle = title
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        // The dialog has no parent window and blocks until it is closed.
        return if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) chooser.selectedFile.absolutePath else null
    }
}
