/*
 * Root Compose UI of the launcher. App builds a theme config from the service's display settings
 * and wraps everything in theme and locale providers. LauncherMainContent collects the service's
 * StateFlows. It shows onboarding until the config marks it complete, then a sidebar and a tab
 * pane inside a progress overlay, with a toast slot and an error panel layered above. Tab choice
 * is local state mirrored into service.activeNavTab, and side effects run in LaunchedEffects keyed
 * on state: Home polling, update notifications, timed toasts and delayed error clearing.
 */
package dev.dorravo.launcher.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.h.DesktopNotification
import dev.dorravo.launcher.platform.DiagnosticsClipboard
import dev.dorravo.launcher.ui.components.ErrorPanel
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.HfLayout
import dev.dorravo.launcher.ui.components.ProgressOverlayLayout
import dev.dorravo.launcher.ui.components.ScrollablePage
import dev.dorravo.launcher.ui.components.SidebarNav
import dev.dorravo.launcher.ui.components.StatusToast
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.ProvideAppLocale
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.screens.AccountScreen
import dev.dorravo.launcher.ui.screens.HomeScreen
import dev.dorravo.launcher.ui.screens.LogsScreen
import dev.dorravo.launcher.ui.screens.OnboardingScreen
import dev.dorravo.launcher.ui.screens.PacksScreen
import dev.dorravo.launcher.ui.screens.SettingsScreen
import dev.dorravo.launcher.ui.theme.HfTheme
import dev.dorravo.launcher.ui.theme.motionEnabled
import dev.dorravo.launcher.ui.theme.tabTransitionMs

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Maps the stored tab name back to an enum entry by exact name match; an unknown or missing name
 * falls back to Home.
 */
private fun navTabFromService(service: LauncherService): NavTab =
    NavTab.entries.firstOrNull { it.name == service.activeNavTab } ?: NavTab.Home

@Composable
fun App(service: LauncherService) {
    // Reading value here makes App recompose on every displayUi emission, so the remember keys
    // below are re-checked each time.
    val displayUi = service.displayUi.collectAsState().value
    // Liquid glass mode always renders with transparent chrome.
    val themeConfig = remember(
        displayUi.liquidGlassMode,
        displayUi.transparentChrome,
        displayUi.highContrast,
        displayUi.contentFontScale,
        displayUi.glassEffect,
        displayUi.background,
        displayUi.reduceMotion,
        displayUi.locale,
    ) {
        // The copy is recomputed only when one of the listed fields changes, so a field the theme
        // starts reading must also be added to the keys or its changes will not reach HfTheme.
        displayUi.copy(transparentChrome = displayUi.liquidGlassMode || displayUi.transparentChrome)
    }
    // The locale tag is resolved here and provided below the theme, so every screen inside
    // LauncherMainContent reads strings for that locale.
    HfTheme(config = themeConfig) { ProvideAppLocale(AppLocale.fromTag(displayUi.locale)) { LauncherMainContent(service) } }
}
@Composable
private fun LauncherMainContent(service: LauncherService) {
    val configState = service.config.collectAsState()
    // Read as a plain value for layout, while the other flows stay as State objects and are read
    // later inside effects and callbacks.
    val ui = service.displayUi.collectAsState().value
    val progressState = service.progress.collectAsState()
    val status = service.statusMessage.collectAsState()
    val busy = service.isBusy.collectAsState()
    val serverError = service.screenError.collectAsState()
    val gameProcess = service.gameProcess.collectAsState()

    // Seeded once from the service, so a new composition reopens the last tab; the remember has no
    // key, so later writes to activeNavTab from elsewhere are not picked up here.
    var tab by remember { mutableStateOf(navTabFromService(service)) }
    // Lags serverError so the panel still has text while its exit animation runs.
    var displayedError by remember { mutableStateOf(serverError.value) }
    var launchToast by remember { mutableStateOf<String?>(null) }
    var installToast by remember { mutableStateOf<String?>(null) }
    // Id of the process whose launch toast was already shown; null means the next running process
    // may toast.
    var lastToastPid by remember { mutableStateOf<Long?>(null) }
    var lastInstallToastKey by remember { mutableStateOf<String?>(null) }
    // Held only for this composition, so after recomposition from scratch the current update
    // version can notify once more.
    val lastUpdateSignature = remember { mutableStateOf<String?>(null) }

    // Computed once and reused for every ErrorPanel shown.
    val logsPath = remember { service.logsDirectoryPath() }
    val scope = rememberCoroutineScope()
    val accountState = service.accountStore.currentAccount.collectAsState()
    val busyCancelable = service.busyCancelable.collectAsState()
    val launcherUpdateNotice = service.launcherUpdate.collectAsState()
    val strings = appStrings()
    // Tab timing and motion come from the config's ui section, not from displayUi, so both follow
    // saved settings.
    val tabMs = tabTransitionMs(configState.value.ui)
    val motion = motionEnabled(configState.value.ui)

    // Every in-app navigation goes through here so the local tab and service.activeNavTab never
    // disagree.
    fun selectTab(next: NavTab) {
        tab = next
        service.activeNavTab = next.name
    }

    // Reruns on each tab change: polling is on only while Home is shown, and the profile refresh
    // happens only on Home with an authenticated server session.
    LaunchedEffect(tab) {
        service.serverStatusPollingTabActive = tab == NavTab.Home
        if (tab == NavTab.Home && service.isServerAuthenticated()) {
            service.refreshPlayerProfile()
        }
    }

    // A null version returns early. The signature check stops a repeat: version X notifies, goes
    // null, returns as X, and no second notification appears.
    LaunchedEffect(launcherUpdateNotice.value?.remoteVersion) {
        val remote = launcherUpdateNotice.value?.remoteVersion ?: return@LaunchedEffect
        if (remote != lastUpdateSignature.value) {
            lastUpdateSignature.value = remote
            DesktopNotification.show(strings.settingsLauncherUpdateGroup, strings.launcherUpdateToast(remote))
        }
    }

    // Acts only once busy is false and the status contains the marker in any case, so progress
    // messages during an install never toast.
    LaunchedEffect(status.value, busy.value) {
        val installedPrefix = strings.packInstalledMarker
        val message = status.value
        if (!busy.value &&
            message.contains(installedPrefix, ignoreCase = true)
        ) {
            // The same status text toasts only once while its toast shows, because it matches
            // lastInstallToastKey; hiding the toast resets the key.
            if (message != lastInstallToastKey) {
                lastInstallToastKey = message
                installToast = message
                // The message moves from the status line into the toast. Changing status also
                // restarts this effect, which is why the hide timer runs in scope and not in the
                // effect's own coroutine, whose delay would be cancelled.
                service.clearStatusMessage()
                scope.launch {
                    delay(3000)
                    // A newer toast may have replaced this one within the 3 s; only the matching
                    // message is cleared, leaving the newer one to its own timer.
                    if (installToast == message) {
                        installToast = null
                        lastInstallToastKey = null
                    }
                }
            }
        }
    }

    // A toast is shown once for each distinct id while isRunning is true.
    LaunchedEffect(gameProcess.value?.isRunning, gameProcess.value?.id) {
        val proc = gameProcess.value
        if (proc?.isRunning == true) {
            // Example: process id 42 starts running and toasts; a recomposition with id 42 still
            // running does nothing; a new id 43 toasts again.
            if (lastToastPid == null || proc.id != lastToastPid) {
                lastToastPid = proc.id
                val msg = strings.gameLaunched(proc.name)
                launchToast = msg
                // Launched in the composable's scope so the 3 s timer survives this effect
                // restarting when isRunning or id changes.
                scope.launch {
                    delay(3000)
                    if (launchToast == msg) launchToast = null
                }
            }
        }
        // Resetting when isRunning is not true lets the same id toast again later.
        if (proc?.isRunning != true) {
            lastToastPid = null
        }
    }

    // Keep the last error on screen while the panel animates out.
    LaunchedEffect(serverError.value) {
        // A new error is shown at once. On clearing, the delay gives the exit animation time; if
        // another error arrives first, the effect restarts, the delay is cancelled and the new
        // message replaces the old one.
        if (serverError.value != null) {
            displayedError = serverError.value
        } else {
            delay(180)
            displayedError = null
        }
    }
    Box(Modifier.fillMaxSize()) {
        // Until onboarding is complete, neither sidebar nor tabs are composed.
        if (!configState.value.onboardingComplete) {
            ScrollablePage(
                modifier = Modifier.fillMaxSize().padding(24.dp),
            ) {
                // Both callbacks save the flag, which updates configState and swaps in the main
                // layout; only onDone also starts the background prewarm.
                OnboardingScreen(
                    service = service,
                    onSkip = {
                        service.saveConfig(configState.value.copy(onboardingComplete = true))
                    },
                    onDone = {
                        service.saveConfig(configState.value.copy(onboardingComplete = true))
                        service.startBackgroundPrewarm()
                    },
                )
            }
        } else {
            val account = accountState.value
            val scale = ui.contentFontScale
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                SidebarNav(
                    selected = tab,
                    onSelect = { selectTab(it) },
                    scale = scale,
                    displayUi = ui,
                    profileName = account?.username,
                    isHorizonAccount = account?.type == AccountType.HORIZON,
                    modifier = Modifier.fillMaxHeight(),
                )
                Box(Modifier.fillMaxSize().padding(start = 20.dp, end = 16.dp)) {
                    // Cancel appears only while busy and the operation is cancelable;
                    // allowBackToApp follows busyCancelable alone.
                    ProgressOverlayLayout(
                        busy = busy.value,
                        statusMessage = status.value,
                        progress = progressState.value,
                        cancelable = busy.value && busyCancelable.value,
                        modifier = Modifier.fillMaxSize(),
                        allowBackToApp = busyCancelable.value,
                        onCancel = { service.cancelBusyOperation() },
                    ) {
                        // Shared by the animated and instant paths so both render the same pane
                        // for a given tab.
                        val renderTab: @Composable (NavTab) -> Unit = { paneTab ->
                            when (paneTab) {
                                NavTab.Home ->
                                    ScrollablePage(
                                        Modifier.fillMaxSize(),
                                        contentPadding = HfLayout.content,
                                    ) {
                                        // Home links navigate through selectTab, so polling and
                                        // the stored tab stay in step.
                                        HomeScreen(
                                            service = service,
                                            onLogin = { selectTab(NavTab.Account) },
                                            onOpenSettings = { selectTab(NavTab.Settings) },
                                            onOpenLogs = { selectTab(NavTab.Logs) },
                                        )
                                    }

                                // Packs and Logs get no ScrollablePage wrapper and fill the pane
                                // directly.
                                NavTab.Packs -> PacksScreen(
                                    service = service,
                                    onNavigateAccount = { selectTab(NavTab.Account) },
                                    modifier = Modifier.fillMaxSize(),
                                )

                                NavTab.Account ->
                                    ScrollablePage(
                                        Modifier.fillMaxSize(),
                                        contentPadding = HfLayout.content,
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        AccountScreen(service)
                                    }

                                NavTab.Settings ->
                                    ScrollablePage(
                                        Modifier.fillMaxSize(),
                                        contentPadding = HfLayout.content,
                                    ) {
                                        SettingsScreen(service)
                                    }

                                NavTab.Logs ->
                                    LogsScreen(
                                        service = service,
                                        modifier = Modifier.fillMaxSize(),
                                    )
                            }
                        }
                        // With motion off, tab changes swap panes instantly and tabMs is not used.
                        if (motion) {
                            // Moving to a higher ordinal counts as forward. On an 800 px pane,
                            // the incoming pane starts 100 px to the right and the outgoing one
                            // ends 100 px to the left going forward, mirrored going back, over tabMs.
                            AnimatedContent(
                                targetState = tab,
                                modifier = Modifier.fillMaxSize(),
                                transitionSpec = {
                                    val forward = targetState.ordinal > initialState.ordinal
                                    val slideDistance = { width: Int -> if (forward) width / 8 else -width / 8 }
                                    fadeIn(tween(tabMs)) +
                                        slideInHorizontally(
                                            tween(tabMs, easing = FastOutSlowInEasing),
                                            initialOffsetX = slideDistance,
                                        ) togetherWith
                                        fadeOut(tween(tabMs)) +
                                        slideOutHorizontally(
                                            tween(tabMs, easing = FastOutSlowInEasing),
                                            targetOffsetX = { -slideDistance(it) },
                                        )
                                },
                                label = "nav_tab",
                            ) { paneTab -> renderTab(paneTab) }
                        } else {
                            renderTab(tab)
                        }
                    }
                }
            }
        }

        // Errors suppress toasts. An install toast shows on any tab, while a launch toast is
        // hidden on Home. Example: launch toast set and tab is Home with no install toast, so
        // nothing shows; switch to Packs and it slides in.
        AnimatedVisibility(
            visible = serverError.value == null && (installToast != null || (launchToast != null && tab != NavTab.Home)),
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .zIndex(90f),
            enter = fadeIn(tween(200)) + slideInVertically(tween(280, easing = FastOutSlowInEasing)) { it / 2 },
            exit = fadeOut(tween(160)) + slideOutVertically(tween(220, easing = FastOutSlowInEasing)) { it / 2 },
        ) {
            // When both toasts are set, the launch toast takes precedence.
            when {
                launchToast != null -> StatusToast(
                    message = launchToast!!,
                    icon = HfIcons.PlayArrow,
                )
                installToast != null -> StatusToast(
                    message = installToast!!,
                    icon = HfIcons.CloudDownload,
                )
            }
        }

        // Shares the bottom slot with the toasts but sits above them at z-index 100.
        AnimatedVisibility(
            visible = serverError.value != null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .zIndex(100f),
            enter = fadeIn(tween(200)) + slideInVertically(tween(280, easing = FastOutSlowInEasing)) { it / 2 },
            exit = fadeOut(tween(160)) + slideOutVertically(tween(220, easing = FastOutSlowInEasing)) { it / 2 },
        ) {
            // Renders displayedError, not serverError, so the message stays readable while the
            // panel fades out.
            displayedError?.let { msg ->
                ErrorPanel(
                    message = msg,
                    logPath = logsPath,
                    onDismiss = { service.clearError() },
                    onExportDiagnostics = { DiagnosticsClipboard.copy(service.buildDiagnosticsReport()) },
                )
            }
        }
    }
}
