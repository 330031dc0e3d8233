/*
 * Supplies the glass-styled containers used across screens: a card, a modal dialog, a toast and a
 * hover tooltip, all drawn with glassSurface. GlassDialog stacks a title, a scrolling body and an
 * action row of a GhostButton and a GlowButton. Its confirm button therefore takes on the glow and
 * disabled styling defined with the buttons.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.glassSurface

private val cardShape = RoundedCornerShape(16.dp)

/** A glass panel whose children stack vertically; clickable when [onClick] is given. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Padding comes after clickable, so clicks on the padded edge count too. Without onClick, no
    // click handling is added at all.
    Column(
        modifier = modifier
            .glassSurface(cardShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(16.dp),
    ) {
        content()
    }
}

/** A modal glass dialog with a cancel and a confirm action; [compact] tightens its spacing. */
@Composable
fun GlassDialog(
    title: String,
    onDismiss: () -> Unit,
    confirmText: String,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean = true,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Compact mode shrinks the gaps from 16dp to 10dp and the outer padding from 24dp to 16dp.
    val gap = if (compact) 10.dp else 16.dp
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = modifier.glassSurface(RoundedCornerShape(20.dp)).padding(if (compact) 16.dp else 24.dp),
            verticalArrangement = Arrangement.spacedBy(gap),
        ) {
            Text(
                title,
                color = HfColors.text,
                style = if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // With weight and fill = false, a tall body shrinks and scrolls so the title and
            // buttons stay visible, while a short body keeps its natural height.
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState())) {
                content()
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
            ) {
                // Cancel reuses onDismiss, so it ends the dialog the same way a dismiss request
                // does.
                GhostButton(appStrings().cancelAction, onClick = onDismiss)
                // While confirmEnabled is false, GlowButton is disabled and onConfirm cannot fire.
                GlowButton(confirmText, onClick = onConfirm, enabled = confirmEnabled)
            }
        }
    }
}

/** A short notice with an icon, shown over the content. */
@Composable
fun StatusToast(message: String, icon: ImageVector) {
    // Has no timer or placement of its own; the caller decides how long and where it shows.
    Row(
        modifier = Modifier.glassSurface(RoundedCornerShape(14.dp)).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = HfColors.mint)
        Text(message, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Shows [text] in a small glass bubble while the pointer rests on [content]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HfTooltip(text: String, content: @Composable () -> Unit) {
    // TooltipArea handles hover timing and placement; only the bubble's look is set here.
    TooltipArea(
        tooltip = {
            Text(
                text,
                modifier = Modifier.glassSurface(RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 6.dp),
                color = HfColors.text,
                style = MaterialTheme.typography.bodySmall,
            )
        },
        content = content,
    )
}
