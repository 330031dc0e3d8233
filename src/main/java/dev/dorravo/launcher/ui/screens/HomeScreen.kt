/*
 * Renders the launcher home screen as one scrolling-free column of cards built from the launcher
 * service's state flows. It derives the modpack list and the instance to launch from those flows,
 * and uses keyed effects to refresh readiness, the player profile and the modpack catalog and to
 * report failed game exits. Buttons only forward to service methods or to the navigation
 * callbacks. A pack update in progress is tracked in local state so only one update button can be
 * pressed at a time, while the last reported crash is kept in file-level state that outlives the
 * screen.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.h.LauncherFiles
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.j.isCancellation
import dev.dorravo.launcher.ui.components.GameSessionBanner
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.HomeLaunchHero
import dev.dorravo.launcher.ui.components.PassSummaryCard
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

import kotlinx.coroutines.launch

/**
 * Drops only the instance whose id is "default", so [default, packA, packB] yields [packA, packB],
 * and the hero treats the user as having several modpacks only when at least two non-default
 * instances exist.
 */
fun modpackInstances(instances: List<LauncherInstance>): List<LauncherInstance> =
    instances.filter { it.id != "default" }

/** The last failed run reported, kept outside Home so coming back to Home does not report it again. */
private val acknowledgedCrashKeyState = mutableStateOf<String?>(null)

@Composable
fun HomeScreen(
    service: LauncherService,
    onLogin: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenLogs: () -> Unit
) {
    val instances by service.instances.collectAsState()
    val modpackUpdates by service.cachedModpackUpdates.collectAsState()
    val scope = rememberCoroutineScope()
    val config by service.config.collectAsState()
    val account by service.accountStore.currentAccount.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val serverStatus by service.serverStatus.collectAsState()
    val serverStatusRefreshing by service.serverStatusRefreshing.collectAsState()
    val playerProfile by service.playerProfile.collectAsState()
    val playerProfileLoading by service.playerProfileLoading.collectAsState()
    val playerProfileError by service.playerProfileError.collectAsState()
    val startup by service.startup.collectAsState()
    // Keyed on the list so the filter runs again only when the service publishes a new instance
    // list.
    val modpacks = remember(instances) { modpackInstances(instances) }
    // Recomputed when the instance list, "default" included, or the last chosen instance id
    // changes; the choice itself is made by the service.
    val instance = remember(instances, config.lastInstanceId) { service.preferredLaunchInstance() }
    val readiness by service.readiness.collectAsState()
    val s = appStrings()
    // Null means no pack update is running; it is reset by the install's onFinished callback, and
    // starts as null again whenever the screen re-enters composition.
    var installingPackId by remember { mutableStateOf<String?>(null) }
    // Delegates to the file-level state, so writes here survive leaving and re-entering Home.
    var acknowledgedCrashKey by acknowledgedCrashKeyState
    val isHorizon = account?.type == AccountType.HORIZON

    // Re-runs when startup turns ready or the account type switches to or from HORIZON; nothing
    // happens before startup is ready, and profile loading and prewarm only run for HORIZON
    // accounts.
    LaunchedEffect(startup.ready, isHorizon) {
        if (!startup.ready) return@LaunchedEffect
        service.refreshReadiness()
        if (isHorizon) {
            service.refreshPlayerProfile()
            service.startBackgroundPrewarm()
        }
    }

    // Unlike the effect above, this also runs on first composition regardless of startup state,
    // and again on every new instance list.
    LaunchedEffect(instances) {
        service.refreshReadiness()
    }

    // Keyed on individual process fields rather than the process object, so a change in running
    // state, exit code or identity re-runs the check.
    LaunchedEffect(
        gameProcess?.isRunning,
        gameProcess?.exitCode,
        gameProcess?.id,
        gameProcess?.startTime
    ) {
        val process = gameProcess ?: return@LaunchedEffect
        val code = process.exitCode ?: return@LaunchedEffect
        // Only a stopped process with a nonzero exit code that is not flagged hasCrashed gets past
        // this line.
        if (process.isRunning || code == 0 || process.hasCrashed) return@LaunchedEffect
        // Report each failed exit only once per process run.
        val key = "${process.id}:${process.startTime}:$code"
        // For id p1, start time 1000 and exit code 1 the key is "p1:1000:1"; a later run with the
        // same values hits this return, while a new start time produces a new key and a new
        // report.
        if (key == acknowledgedCrashKey) return@LaunchedEffect
        acknowledgedCrashKey = key
        service.reportError(
            "Launch ${process.name}",
            IllegalStateException(s.launchExitError(code))
        )
        // After reporting, the user is sent straight to the logs screen.
        onOpenLogs()
    }

    LaunchedEffect(isBusy, startup.ready) {
        // Because isBusy is a key, a stale catalog is checked again each time the launcher stops
        // being busy; cancellation is not reported since leaving the screen cancels this
        // coroutine.
        if (isBusy || !startup.ready || service.isModpackCatalogFresh()) return@LaunchedEffect
        runCatching { service.refreshModpackCatalog() }
            .onFailure { if (!it.isCancellation()) service.reportError("Check modpack updates", it) }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Shown whenever a process object exists, including after it has exited.
        gameProcess?.let {
            GameSessionBanner(
                it,
                onStop = { service.stopGame() },
                modifier = Modifier.fillMaxWidth()
            )
        }

        // The status text appears only while idle with no game process, and messages containing
        // the pack-installed marker, in any letter case, are hidden.
        if (statusMessage.isNotBlank() && !isBusy && gameProcess == null &&
            !statusMessage.contains(s.packInstalledMarker, ignoreCase = true)
        ) {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    statusMessage,
                    color = HfColors.mint,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // Play launches only for a server-authenticated session and otherwise opens login; repair
        // clears the chosen instance's game directory inside the click handler, then re-checks
        // readiness in a coroutine.
        HomeLaunchHero(
            instance = instance,
            gameServerAddress = config.gameServer.address(),
            serverStatus = serverStatus,
            serverStatusLoading = serverStatusRefreshing,
            account = account,
            readiness = readiness,
            isBusy = isBusy,
            isGameRunning = gameProcess?.isRunning == true,
            hasMultipleModpacks = modpacks.size > 1,
            autoConnectEnabled = config.gameServer.autoConnect,
            onPlay = {
                if (service.isServerAuthenticated()) {
                    service.launchPreferredAsync()
                } else {
                    onLogin()
                }
            },
            onRepair = {
                LauncherFiles.clear(instance.gameDir)
                scope.launch { service.refreshReadiness() }
            },
            onLogin = onLogin,
            onOpenSettings = onOpenSettings,
            modifier = Modifier.fillMaxWidth()
        )

        // HORIZON accounts see their pass summary, whose refresh forces a reload; every other
        // account, or no account, gets a login prompt instead.
        if (isHorizon) {
            PassSummaryCard(
                profile = playerProfile,
                loading = playerProfileLoading,
                error = playerProfileError,
                passPageUrl = config.websiteUrl,
                onRefresh = { scope.launch { service.refreshPlayerProfile(force = true) } },
                modifier = Modifier.fillMaxWidth()
            )
        } else {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    s.loginToSeeProgress,
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(8.dp))
                GhostButton(
                    s.login,
                    onClick = onLogin,
                    icon = HfIcons.login
                )
            }
        }

        // One card per pack with an update; clicking pack A sets the id to A, so A's button shows
        // loading, every update button is disabled until onFinished clears the id, and buttons are
        // also disabled while the service is busy.
        modpackUpdates.filter { it.hasUpdate }.forEach { info ->
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                Text(
                    s.packUpdateTitle(info.pack.name, info.pack.version),
                    color = HfColors.gold,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    s.packUpdateHint,
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(8.dp))
                GhostButton(
                    s.packUpdateButton,
                    onClick = {
                        installingPackId = info.pack.id
                        service.installRemotePackAsync(
                            info.pack,
                            onFinished = { installingPackId = null }
                        )
                    },
                    enabled = installingPackId == null && !isBusy,
                    loading = installingPackId == info.pack.id,
                    icon = HfIcons.upgrade
                )
            }
        }
    }
}
