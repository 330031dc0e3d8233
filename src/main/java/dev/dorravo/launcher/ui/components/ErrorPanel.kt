/*
 * Renders one error message as a danger-bordered card with a summary by default, the full
 * selectable text when expanded, a clickable log folder path, and three actions. The expanded,
 * copied and exported flags are remembered per message: a new message resets them, while
 * recomposition keeps them. Copying goes straight to DiagnosticsClipboard; exporting and closing
 * are left to the caller's callbacks.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.platform.DiagnosticsClipboard
import dev.dorravo.launcher.platform.FileOpener
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.glassSurface
import dev.dorravo.launcher.ui.theme.hfMuted
import java.nio.file.Path

/**
 * The current error: its first line, the full text on demand, the logs folder (opened on click)
 * and actions to copy the message, export diagnostics and close.
 */
@Composable
fun ErrorPanel(
    message: String,
    logPath: Path,
    onDismiss: () -> Unit,
    onExportDiagnostics: () -> Unit,
) {
    val s = appStrings()
    // Keyed on message, so a different error collapses the panel and restores both buttons'
    // unclicked labels.
    var expanded by remember(message) { mutableStateOf(false) }
    var copied by remember(message) { mutableStateOf(false) }
    var exported by remember(message) { mutableStateOf(false) }
    // Takes the first non-blank line, trimmed. For example, a blank line, then "  Download
    // failed", then a stack line, gives "Download failed". A message of only blank lines keeps the
    // raw message.
    val summary = message.lineSequence().firstOrNull { it.isNotBlank() }?.trim() ?: message
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .glassSurface(RoundedCornerShape(16.dp), border = HfColors.danger.copy(alpha = 0.6f))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = HfColors.danger)
            Text(s.errorPanelTitle, color = HfColors.danger, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
        if (expanded) {
            // The height cap with its own scroll keeps a long trace from pushing the actions out
            // of view.
            SelectionContainer(Modifier.heightIn(max = 220.dp).verticalScroll(rememberScrollState())) {
                Text(message, color = HfColors.text, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            // Even the summary is capped at two lines with an ellipsis.
            Text(summary, color = HfColors.text, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        // The toggle appears only when the full text holds more than the summary; a single line
        // padded with whitespace has nothing to expand.
        if (summary != message.trim()) {
            Text(
                if (expanded) s.errorPanelHideDetails else s.errorPanelShowDetails,
                modifier = Modifier.clickable { expanded = !expanded },
                color = HfColors.auroraTeal,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(s.errorPanelLogsAlsoIn, color = hfMuted(), style = MaterialTheme.typography.bodySmall)
            // Shows the full path and hands it to FileOpener on click.
            Text(
                logPath.toString(),
                modifier = Modifier.clickable { FileOpener.open(logPath) },
                color = HfColors.auroraTeal,
                style = MaterialTheme.typography.bodySmall,
                textDecoration = TextDecoration.Underline,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
        ) {
            // The label switches to its copied form and stays so until the message changes.
            GhostButton(if (copied) s.errorPanelCopied else s.errorPanelCopy, onClick = {
                DiagnosticsClipboard.copy(message)
                copied = true
            })
            // The label changes once onExportDiagnostics returns; no result comes back to the
            // panel.
            GhostButton(if (exported) s.errorPanelDiagnosticsCopied else s.errorPanelDiagnostics, onClick = {
                onExportDiagnostics()
                exported = true
            })
            // Only calls onDismiss; removing the panel is up to the caller.
            GhostButton(s.errorPanelClose, onClick = onDismiss)
        }
    }
}
