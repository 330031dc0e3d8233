/*
 * Draws a pill-shaped header chip that offers a launcher update, and draws nothing when isVisible
 * is false. While isPreparing is true, the chip shows the preparing label and swaps its upgrade
 * icon for a spinner. Clicks are also turned off during that time, so onClick cannot fire again.
 * isHighlighted only changes how strong the gold background and border are. A tooltip around the
 * chip shows the available version.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

@Composable
fun LauncherUpdateHeaderChip(
    isVisible: Boolean,
    isPreparing: Boolean,
    isHighlighted: Boolean,
    version: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The early return emits no composables, so a hidden chip takes up no space in the header.
    if (!isVisible) return
    val s = appStrings()
    val chipLabel = if (isPreparing) s.launcherUpdatePreparing else s.restartAndUpdate

    HfTooltip(
        text = s.launcherUpdateAvailable(version),
    ) {
        // The interaction source is remembered so it survives recomposition. It is paired with
        // indication = null below, so a click draws no ripple or press highlight.
        val interactionSource = remember { MutableInteractionSource() }
        // Clipping comes before the background so the fill follows the 999.dp pill corners. The
        // padding is applied after clickable, so the padded edges also take clicks. When
        // highlighted, the chip uses gold at 16% alpha and a 55% gold border; otherwise it uses
        // cardHover with a 35% border.
        Row(
            modifier = modifier
                .clip(RoundedCornerShape(999.dp))
                .background(
                    if (isHighlighted) HfColors.gold.copy(alpha = 0.16f)
                    else HfColors.cardHover,
                )
                .border(
                    1.dp,
                    HfColors.gold.copy(alpha = if (isHighlighted) 0.55f else 0.35f),
                    RoundedCornerShape(999.dp),
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = !isPreparing,
                    onClick = onClick,
                )
                .padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The fixed 18.dp box keeps the label from shifting when the 18.dp spinner and the
            // 16.dp icon swap.
            Box(
                modifier = Modifier.size(18.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (isPreparing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = HfColors.gold,
                        trackColor = HfColors.border,
                        strokeWidth = 2.dp,
                    )
                } else {
                    // contentDescription is null because the text label next to the icon already
                    // carries the meaning.
                    Icon(
                        HfIcons.upgrade,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = HfColors.gold,
                    )
                }
            }
            Text(
                text = chipLabel,
                color = HfColors.gold,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
