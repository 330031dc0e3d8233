/*
 * Builds the desktop window around one LauncherService, created before the Compose application
 * starts so its state outlives every recomposition. Settings, server status, game process,
 * readiness, startup and modpack updates are collected as Compose state, and the chrome above the
 * app gets them as parameters and callbacks. A LaunchedEffect keyed on whether the game runs
 * minimizes and restores the window, and a counter key rebuilds the app to switch tabs. When the
 * application returns, the JVM is ended as well.
 */
package dev.dorravo.launcher

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

import dev.dorravo.launcher.platform.FileOpener
import dev.dorravo.launcher.system.UrlOpener
import dev.dorravo.launcher.ui.App
import dev.dorravo.launcher.ui.NavTab
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.ProvideAppLocale
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.window.LauncherDownloadChrome

import kotlin.system.exitProcess

/**
 * Opens the launcher's undecorated window: the chrome with its download panel above the app.
 * While the game runs the window is minimized unless the launcher is kept open; when the game
 * ends the launcher comes back, or quits when auto-close is on.
 */
fun main() {
    val service = LauncherService()
    application {
        val state = rememberWindowState(size = DpSize(1180.dp, 760.dp))
        val config by service.config.collectAsState()
        val displayUi by service.displayUi.collectAsState()
        val serverStatus by service.serverStatus.collectAsState()
        val gameProcess by service.gameProcess.collectAsState()
        val readiness by service.readiness.collectAsState()
        val startup by service.startup.collectAsState()
        val packUpdates by service.cachedModpackUpdates.collectAsState()
        // Bumped to rebuild App so it opens on service.activeNavTab.
        var appKey by remember { mutableStateOf(0) }
        // Stays false until the game has been seen running, so the not-running value of the first
        // composition neither restores nor closes anything.
        var gameSeen by remember { mutableStateOf(false) }
        val running = gameProcess?.isRunning == true

        // Reruns each time running flips, reading the settings from the service at that moment.
        // For example, a game start with keepLauncherOpen off minimizes the window, and a game
        // exit with autoCloseOnExit off restores it.
        LaunchedEffect(running) {
            val launch = service.config.value.launch
            if (running) {
                gameSeen = true
                if (!launch.keepLauncherOpen) state.isMinimized = true
            } else if (gameSeen) {
                if (launch.autoCloseOnExit) exitApplication() else state.isMinimized = false
            }
        }

        Window(
            onCloseRequest = ::exitApplication,
            state = state,
            title = "Launcher",
            undecorated = true,
            // A window of fixed size is left floating by tiling window managers.
            resizable = !displayUi.avoidLinuxTiling,
        ) {
            // Uses displayUi, not config, so a language previewed in Settings shows at once.
            ProvideAppLocale(AppLocale.fromTag(displayUi.locale)) {
                Column(Modifier.fillMaxSize().background(HfColors.background)) {
                    // The chrome is compact below a width of 960 dp, so the 1180 dp default is not
                    // compact. The banner shows only after onboarding is complete and startup is
                    // ready, and only while the game files are not ready.
                    LauncherDownloadChrome(
                        scope = this@Window,
                        service = service,
                        status = serverStatus,
                        appVersion = service.version,
                        compact = state.size.width < 960.dp,
                        launchState = gameProcess,
                        updateAvailable = packUpdates.any { it.hasUpdate },
                        progressDelay = 400L,
                        onOpen = { FileOpener.open(service.currentMetaDir()) },
                        onClose = ::exitApplication,
                        onSettings = {
                            service.activeNavTab = NavTab.Settings.name
                            appKey++
                        },
                        onHelp = { UrlOpener.open(config.websiteUrl) },
                        showBanner = config.onboardingComplete && startup.ready && !readiness.minecraft,
                        // A transparent chrome shows the window's background, as the app's theme does.
                        modifier = if (displayUi.liquidGlassMode || displayUi.transparentChrome) Modifier.fillMaxWidth()
                        else Modifier.fillMaxWidth().background(HfColors.card),
                    )
                    // A new appKey throws away App's remembered state and composes it again, which
                    // is how onSettings opens the Settings tab.
                    key(appKey) { App(service) }
                }
            }
        }
    }
    // Reached once application returns after exitApplication. It ends the JVM even though the
    // service's poller never stops on its own.
    exitProcess(0)
}
