/*
 * Builds the two Home cards on GlassCard: a banner for the current GameProcess and the launch card
 * for the selected instance. Every value and callback comes from the caller; these composables
 * only derive labels and enabled states from them. The play card turns the busy, running, account
 * and readiness inputs into one button label. It routes the button's click to login or play and
 * lists server status and readiness checks.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.auth.Account
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.Readiness
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.update.ServerStatus

/** The current game run: its name while it runs, with a stop button, and a failed exit code after. */
@Composable
fun GameSessionBanner(
    process: GameProcess,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val s = appStrings()
    // Copied to a local so the null check below can smart-cast it for launchExitError.
    val code = process.exitCode
    GlassCard(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) lets the text take the spare width, keeping the stop button at the right
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (process.isRunning) s.gameLaunched(process.name) else process.name,
                    color = if (process.isRunning) HfColors.mint else HfColors.text,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A stop by the player is not a failure, whatever code the game returned.
                if (!process.isRunning && code != null && code != 0 && !process.stopped) {
                    // For example, exit 1 after a crash shows here, while exit 0 or no code yet
                    // shows nothing.
                    Text(s.launchExitError(code), color = HfColors.gold, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The stop button exists only while the game runs, so onStop is never offered for a
            // finished run.
            if (process.isRunning) GhostButton(s.cancelOperation, onClick = onStop, icon = HfIcons.stop)
        }
    }
}

/**
 * The play card: the pack to launch, the game server, what is ready, and the play, repair and
 * settings buttons. Without an account the play button leads to login.
 */
@Composable
fun HomeLaunchHero(
    instance: LauncherInstance,
    gameServerAddress: String,
    serverStatus: ServerStatus,
    serverStatusLoading: Boolean,
    account: Account?,
    readiness: Readiness,
    isBusy: Boolean,
    isGameRunning: Boolean,
    hasMultipleModpacks: Boolean,
    autoConnectEnabled: Boolean,
    onPlay: () -> Unit,
    onRepair: () -> Unit,
    onLogin: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val s = appStrings()
    // A running game and busy work come first, so neither is offered a second start.
    val playLabel = when {
        isGameRunning -> s.playButtonRunning
        isBusy -> s.playButtonBusy
        // The account check comes before readiness, so a logged-out player with everything ready
        // still sees the login label.
        account == null -> s.playButtonLogin
        !readiness.ready -> s.playButtonPrepare
        else -> s.playButtonLaunch
    }
    // Gates play and repair. Account and readiness never disable the button; they only change its
    // label and target.
    val idle = !isBusy && !isGameRunning
    // Given game version G, loader id L with version V and pack version P, this gives "G · L V ·
    // P". A vanilla instance without a pack version shows just G, and a null loader version leaves
    // just L.
    val details = buildList {
        add(instance.gameVersion)
        if (instance.loader != LoaderType.VANILLA) add(listOfNotNull(instance.loader.id, instance.loaderVersion).joinToString(" "))
        instance.packVersion?.let(::add)
    }.joinToString(" · ")
    GlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(instance.name, color = HfColors.text, style = MaterialTheme.typography.titleLarge)
                // With several packs, this marks the one launched as the primary pack.
                if (hasMultipleModpacks) {
                    Text(s.primaryPackChip, color = HfColors.mint, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                }
            }
            Text(details, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A spinner replaces the status dot while the status loads.
                if (serverStatusLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(10.dp), color = HfColors.muted, strokeWidth = 2.dp)
                } else {
                    // online is compared with true, so both false and null draw the muted dot and
                    // hide the player count.
                    Box(
                        Modifier.size(10.dp).clip(CircleShape)
                            .background(if (serverStatus.online == true) HfColors.mint else HfColors.muted),
                    )
                }
                Text(
                    if (serverStatus.online == true) {
                        "$gameServerAddress · ${serverStatus.players}/${serverStatus.maxPlayers}"
                    } else {
                        gameServerAddress
                    },
                    color = HfColors.text,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (autoConnectEnabled) {
                Text(s.playAutoConnect(gameServerAddress), color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A tick marks a ready check and an open circle one that is not, in a fixed order
                // from Java to prewarm.
                listOf(
                    s.readinessJava to readiness.java,
                    s.readinessMinecraft to readiness.minecraft,
                    s.readinessFabric to readiness.fabric,
                    s.readinessPack to readiness.pack,
                    s.readinessPrewarm to readiness.prewarm,
                ).forEach { (label, ok) ->
                    Text(
                        (if (ok) "✓ " else "○ ") + label,
                        color = if (ok) HfColors.mint else HfColors.muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            if (account == null) {
                Text(s.playLoginRequired, color = HfColors.gold, style = MaterialTheme.typography.bodySmall)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Without an account the click goes to onLogin, matching the login label chosen
                // above.
                GlowButton(
                    playLabel,
                    onClick = if (account == null) onLogin else onPlay,
                    enabled = idle,
                    icon = HfIcons.PlayArrow,
                )
                // Shares the idle gate, so repair cannot start during other work or a running
                // game.
                GhostButton(s.repairPack, onClick = onRepair, enabled = idle)
                // Settings stays enabled even while busy or running.
                IconGhostButton(icon = Icons.Default.Settings, label = s.navSettings, onClick = onOpenSettings)
            }
        }
    }
}
