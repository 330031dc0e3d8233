/*
 * Draws the custom title bar of an undecorated Compose desktop window, plus an optional banner
 * under it. All state comes in as parameters and every action goes out through callbacks. The only
 * local state is a flag that holds back the download ring until work has lasted a while. The
 * status area sits in a WindowDraggableArea, so dragging there moves the window, while the chip
 * and buttons to its right stay clickable.
 */
package dev.dorravo.launcher.window

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope

import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.LauncherUpdateHeaderChip
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.update.ServerStatus

import kotlinx.coroutines.delay

/**
 * The undecorated window's title bar: a drag area with the server status, version and game state,
 * the launcher update chip, the download toggle and the window buttons. [compact] leaves out the
 * player count and the version; [showBanner] puts a not-ready notice under the bar.
 */
@Composable
fun HfWindowChrome(
    scope: WindowScope,
    modifier: Modifier = Modifier,
    status: ServerStatus,
    appVersion: String,
    compact: Boolean,
    launchState: GameProcess?,
    isBusy: Boolean,
    downloadExpanded: Boolean,
    progress: Float?,
    onDownloadClick: () -> Unit,
    updateAvailable: Boolean,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    onSettings: () -> Unit,
    onHelp: () -> Unit,
    progressDelayMillis: Long,
    showBanner: Boolean,
    launcherUpdateAvailable: Boolean,
    launcherUpdatePreparing: Boolean,
    launcherUpdateReady: Boolean,
    launcherUpdateVersion: String,
    onApplyLauncherUpdate: () -> Unit,
) {
    val s = appStrings()
    // Short work never shows the download toggle: it appears only once busy lasts the delay.
    var showProgress by remember { mutableStateOf(false) }
    // Keyed on isBusy, the effect restarts on every change. It clears the flag first and sets it
    // only if the delay finishes; going idle cancels a pending delay. Example: with a 500 ms
    // delay, a 300 ms download never shows the ring.
    LaunchedEffect(isBusy) {
        showProgress = false
        if (isBusy) {
            delay(progressDelayMillis)
            showProgress = true
        }
    }

    Column(modifier) {
        // Compact mode lowers the bar from 44 to 36 dp.
        Row(
            Modifier.fillMaxWidth().height(if (compact) 36.dp else 44.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // weight(1f) gives the drag area all the width the chip and buttons leave, so the
            // draggable region shrinks when the ring appears.
            scope.WindowDraggableArea(Modifier.weight(1f).fillMaxHeight()) {
                Row(
                    Modifier.fillMaxHeight().padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    val online = status.online
                    // Null means no answer yet and gets the muted dot, which keeps an unknown
                    // state apart from a definite offline red.
                    val dot = when (online) {
                        true -> HfColors.mint
                        false -> Color(0xFFF87171)
                        null -> HfColors.muted
                    }
                    Box(Modifier.size(8.dp).background(dot, CircleShape))
                    // When online in compact mode, only the dot shows; an unknown status shows no
                    // text at all.
                    when {
                        online == false -> Label(s.authStatusOffline, HfColors.muted)
                        online == true && !compact -> Label("${status.players}/${status.maxPlayers}", HfColors.text)
                    }
                    if (!compact) Label("v$appVersion", HfColors.muted)
                    // Only a running process gets a label; a stopped or finished one leaves
                    // nothing in the bar.
                    if (launchState?.isRunning == true) Label("${s.playButtonRunning} · ${launchState.name}", HfColors.mint)
                    if (updateAvailable) Label(s.packUpdateAvailable, HfColors.gold)
                }
            }
            LauncherUpdateHeaderChip(
                isVisible = launcherUpdateAvailable,
                isPreparing = launcherUpdatePreparing,
                isHighlighted = launcherUpdateReady,
                version = launcherUpdateVersion,
                onClick = onApplyLauncherUpdate,
            )
            // Both checks are needed: when busy ends, showProgress stays true until the restarted
            // effect clears it, and the isBusy check hides the ring at once.
            if (isBusy && showProgress) {
                IconButton(onClick = onDownloadClick) {
                    Box(contentAlignment = Alignment.Center) {
                        // A known fraction fills the ring; otherwise it spins.
                        if (progress != null) {
                            // A null progress takes the indeterminate spinner branch instead.
                            CircularProgressIndicator(progress = { progress }, Modifier.size(26.dp), color = HfColors.mint, strokeWidth = 2.dp)
                        } else {
                            CircularProgressIndicator(Modifier.size(26.dp), color = HfColors.mint, strokeWidth = 2.dp)
                        }
                        // The tint and description flip with downloadExpanded, so the same button
                        // reads as show or hide.
                        Icon(
                            HfIcons.CloudDownload,
                            contentDescription = if (downloadExpanded) s.downloadActivityHide else s.downloadActivityShow,
                            modifier = Modifier.size(14.dp),
                            tint = if (downloadExpanded) HfColors.mint else HfColors.text,
                        )
                    }
                }
            }
            // These buttons always sit at the right end in this order, with close last.
            ChromeButton(Icons.Default.FolderOpen, s.openFolder, onOpen)
            ChromeButton(Icons.Default.Settings, s.navSettings, onSettings)
            ChromeButton(Icons.AutoMirrored.Filled.HelpOutline, s.profileOpenOnSite, onHelp)
            ChromeButton(Icons.Default.Close, s.errorPanelClose, onClose)
        }
        // The banner lives in the same Column below the row, so showing it makes the whole chrome
        // taller.
        if (showBanner) {
            Text(
                s.minecraftNotReadyBanner,
                Modifier.fillMaxWidth().background(HfColors.gold.copy(alpha = 0.14f)).padding(horizontal = 16.dp, vertical = 4.dp),
                color = HfColors.gold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Single-line text shared by the status items, so a long game name cannot wrap and grow the bar.
 */
@Composable
private fun Label(text: String, color: Color) {
    Text(text, color = color, style = MaterialTheme.typography.labelMedium, maxLines = 1)
}

/**
 * A muted 18 dp icon in a 32 dp button, the size used for all four window buttons.
 */
@Composable
private fun ChromeButton(icon: ImageVector, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(icon, contentDescription = description, modifier = Modifier.size(18.dp), tint = HfColors.muted)
    }
}
