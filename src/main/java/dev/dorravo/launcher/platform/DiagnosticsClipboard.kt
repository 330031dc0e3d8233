/*
 * Copies text to the system clipboard through AWT, passing no owner to notify when the contents
 * are replaced.
 */
package dev.dorravo.launcher.platform

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/** Puts text on the system clipboard. */
object DiagnosticsClipboard {
    fun copy(text: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }
}
