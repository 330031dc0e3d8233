/*
 * Provides the launcher's shared button and chip styles on Material 3. GhostButton and GlowButton
 * fold their busy flag into enabled, so an action cannot fire again while its work runs. Both hand
 * the label, icon and busy flag to ButtonContent, which draws a spinner in place of the icon.
 * HfActionRow centres a group of buttons, and HfFilterChip draws a pill without Material's chip
 * component.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.LocalHighContrast

/**
 * Shared by both button kinds, and reused as GlowButton's shadow outline so the glow follows the
 * rounded corners.
 */
private val buttonShape = RoundedCornerShape(12.dp)
private val buttonPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)

/** Outlined secondary button; while [loading] it shows a spinner and takes no clicks. */
@Composable
fun GhostButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: ImageVector? = null,
) {
    // High-contrast mode swaps in a stronger border and pure white text; the disabled text colour
    // stays muted either way.
    val high = LocalHighContrast.current
    OutlinedButton(
        onClick = onClick,
        enabled = enabled && !loading,
        shape = buttonShape,
        contentPadding = buttonPadding,
        border = BorderStroke(1.dp, if (high) HfColors.borderStrong else HfColors.border),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = HfColors.cardHover,
            contentColor = if (high) Color.White else HfColors.text,
            disabledContentColor = HfColors.muted,
        ),
    ) {
        ButtonContent(text, icon, loading)
    }
}

/** Accent button with a glow; while [busy] it shows a spinner and takes no clicks. */
@Composable
fun GlowButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean,
    busy: Boolean = false,
    icon: ImageVector? = null,
) {
    // Computed once so that clicks and glow agree: a disabled or busy button loses its shadow as
    // well as its clicks.
    val active = enabled && !busy
    Button(
        onClick = onClick,
        enabled = active,
        modifier = if (active) Modifier.shadow(10.dp, buttonShape, ambientColor = HfColors.mint, spotColor = HfColors.mint) else Modifier,
        shape = buttonShape,
        contentPadding = buttonPadding,
        colors = ButtonDefaults.buttonColors(
            containerColor = HfColors.mint,
            contentColor = HfColors.onAccent,
            disabledContainerColor = HfColors.mint.copy(alpha = 0.35f),
            disabledContentColor = HfColors.onAccent.copy(alpha = 0.7f),
        ),
    ) {
        ButtonContent(text, icon, busy)
    }
}

/** A ghost button led by [icon]. */
@Composable
fun IconGhostButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // Always enabled and never loading, since neither flag is passed through.
    GhostButton(text = label, onClick = onClick, icon = icon)
}

/**
 * Progress wins over the icon, so a busy button shows the spinner and the text, never both glyphs.
 */
@Composable
private fun ButtonContent(text: String, icon: ImageVector?, progress: Boolean) {
    if (progress) {
        // Uses LocalContentColor so the spinner matches the button's current content colour,
        // including its disabled tint while busy.
        CircularProgressIndicator(Modifier.size(16.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
    } else if (icon != null) {
        // No content description, since the label beside it already names the action.
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
    }
    Text(text, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
}

/** A centred row of action buttons. */
@Composable
fun HfActionRow(content: @Composable () -> Unit) {
    // spacedBy with CenterHorizontally keeps a 10dp gap and centres the whole group, whatever the
    // number of buttons.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        content()
    }
}

/** A pill that marks one choice of a group as [selected]. */
@Composable
fun HfFilterChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A 999dp radius exceeds any chip's half-height, so the ends are always fully round.
    val shape = RoundedCornerShape(999.dp)
    // Clip comes first so the fill and the click ripple stay inside the pill. Padding comes after
    // clickable, so the padded area also takes clicks.
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) HfColors.mint.copy(alpha = 0.16f) else HfColors.cardHover)
            .border(1.dp, if (selected) HfColors.mint.copy(alpha = 0.6f) else HfColors.border, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Selection shows through colour and weight together: mint and semibold when selected.
        Text(
            label,
            color = if (selected) HfColors.mint else HfColors.text,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}
