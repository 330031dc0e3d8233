/*
 * Draws the main window's vertical tab list from NavTab.entries, highlights the selected tab and
 * reports clicks through onSelect; the caller owns the selection. The Account tab's label switches
 * to the profile text for a Horizon account. A weighted spacer pushes the player's name and
 * sign-in status to the bottom of the column.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.ui.NavTab
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/**
 * The tab list of the main window, with the player's name and sign-in state at the bottom.
 * The width grows with [scale], the content font scale the theme applies to the text.
 */
@Composable
fun SidebarNav(
    selected: NavTab,
    onSelect: (NavTab) -> Unit,
    scale: Float,
    displayUi: UiConfig,
    profileName: String?,
    isHorizonAccount: Boolean,
    modifier: Modifier = Modifier,
) {
    val s = appStrings()
    // Transparent chrome and liquid glass let the window background show through the sidebar.
    val seeThrough = displayUi.liquidGlassMode || displayUi.transparentChrome
    // The width scales linearly, so a scale of 1.25 gives 235dp. When see-through, the card colour
    // drops to 35% alpha.
    Column(
        modifier = modifier
            .width(188.dp * scale)
            .background(HfColors.card.copy(alpha = if (seeThrough) 0.35f else 1f))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The when over NavTab is exhaustive, so a new tab needs a label here before it compiles.
        NavTab.entries.forEach { tab ->
            val text = when (tab) {
                NavTab.Home -> s.navHome
                NavTab.Packs -> s.navPacks
                NavTab.Account -> if (isHorizonAccount) s.navProfile else s.navAccount
                NavTab.Settings -> s.navSettings
                NavTab.Logs -> s.navLogs
            }
            val current = tab == selected
            // The clip comes before the background so the highlight has rounded corners.
            // selectable with Role.Tab reports the selected state to accessibility. Padding comes
            // last, so the padded area is inside the click target.
            Text(
                text,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (current) HfColors.mint.copy(alpha = 0.14f) else Color.Transparent)
                    .selectable(selected = current, role = Role.Tab, onClick = { onSelect(tab) })
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                color = if (current) HfColors.mint else HfColors.text,
                fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // The weighted spacer takes the leftover height, which keeps the name and status at the
        // bottom of the column.
        Spacer(Modifier.weight(1f))
        // A name on an account of another type counts as offline, not as a guest.
        Text(profileName ?: s.authStatusGuest, color = HfColors.text, style = MaterialTheme.typography.labelLarge)
        // The status line shows only with a name: logged in, in mint, for a Horizon account, and
        // offline otherwise. With no name only the guest label shows.
        if (profileName != null) {
            Text(
                if (isHorizonAccount) s.authStatusLoggedIn else s.authStatusOffline,
                color = if (isHorizonAccount) HfColors.mint else HfColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
