/*
 * Renders the launcher's window chrome with a collapsible download-progress panel underneath, both
 * driven by state flows collected from LauncherService. Several activity signals are merged into
 * one busy flag, which feeds both the chrome's busy indicator and the panel's visibility. A local
 * expanded flag is opened automatically when activity begins and toggled by the chrome's download
 * button. The panel prefers the current instance operation's title, detail and progress, and falls
 * back to the service-wide status message and progress. Cancel and launcher-update actions call
 * straight back into the service.
 */
package dev.dorravo.launcher.window

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowScope

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.InstallProgressPanel
import dev.dorravo.launcher.update.ServerStatus

@Composable
fun LauncherDownloadChrome(
    scope: WindowScope,
    service: LauncherService,
    status: ServerStatus,
    appVersion: String,
    compact: Boolean,
    launchState: GameProcess?,
    updateAvailable: Boolean,
    progressDelay: Long,
    onOpen: () -> Unit,
    onClose: () -> Unit,
    onSettings: () -> Unit,
    onHelp: () -> Unit,
    showLogs: Boolean = true,
    showBanner: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val progress by service.progress.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val readiness by service.readiness.collectAsState()
    val backgroundActivityCount by service.backgroundActivityCount.collectAsState()
    val modrinthInstallQueueIds by service.modrinthInstallQueueIds.collectAsState()
    val instanceOperation by service.instanceOperation.collectAsState()
    val busyCancelable by service.busyCancelable.collectAsState()
    val launcherUpdate by service.launcherUpdate.collectAsState()
    val launcherUpdateReady by service.launcherUpdateReady.collectAsState()
    val launcherUpdatePreparing by service.launcherUpdatePreparing.collectAsState()
    // Held only in this composition, so it resets to collapsed if the composable leaves and
    // re-enters composition.
    var downloadPanelExpanded by remember { mutableStateOf(false) }

    // Any one source counts as activity. For example, with isBusy false but one queued Modrinth
    // install id, actualBusy is true.
    val actualBusy = isBusy || readiness.preparing || backgroundActivityCount > 0 || modrinthInstallQueueIds.isNotEmpty() || instanceOperation != null

    // Expand the download panel whenever activity starts.
    LaunchedEffect(actualBusy) {
        // The effect reruns only when actualBusy changes value. If the user collapses the panel
        // during an activity, it stays collapsed until that activity ends and a new one starts.
        // The flag is never cleared here, so hiding after activity ends relies on the visibility
        // condition below.
        if (actualBusy) {
            downloadPanelExpanded = true
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Receives the merged busy flag rather than the raw isBusy, so background work and queued
        // installs also show as busy in the chrome.
        HfWindowChrome(
            scope = scope,
            modifier = Modifier.fillMaxWidth(),
            status = status,
            appVersion = appVersion,
            compact = compact,
            launchState = launchState,
            isBusy = actualBusy,
            downloadExpanded = downloadPanelExpanded,
            progress = progress,
            onDownloadClick = { downloadPanelExpanded = !downloadPanelExpanded },
            updateAvailable = updateAvailable,
            onOpen = onOpen,
            onClose = onClose,
            onSettings = onSettings,
            onHelp = onHelp,
            progressDelayMillis = progressDelay,
            showBanner = showBanner,
            launcherUpdateAvailable = launcherUpdate != null,
            launcherUpdatePreparing = launcherUpdatePreparing,
            launcherUpdateReady = launcherUpdateReady,
            launcherUpdateVersion = launcherUpdate?.remoteVersion.orEmpty(),
            onApplyLauncherUpdate = {
                service.applyLauncherUpdateAsync()
            },
        )

        // All three must hold. An expanded flag left over from a finished activity shows nothing
        // until actualBusy is true again.
        AnimatedVisibility(
            visible = showLogs && actualBusy && downloadPanelExpanded,
            enter = fadeIn(animationSpec = tween(durationMillis = 180)) +
                slideInVertically(initialOffsetY = { fullHeight -> -fullHeight / 3 }),
            exit = fadeOut(animationSpec = tween(durationMillis = 140)) +
                slideOutVertically(targetOffsetY = { fullHeight -> -fullHeight / 3 }),
        ) {
            // Copied into a local so the three fields below come from the same operation value.
            // Its detail and progress override the service-wide ones only when they are non-null.
            val panelOperation = instanceOperation
            val panelTitle = panelOperation?.title
            val panelDetail = panelOperation?.detail ?: statusMessage
            val panelProgress = panelOperation?.progress ?: progress
            InstallProgressPanel(
                title = panelDetail,
                progress = panelProgress,
                visible = actualBusy,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .widthIn(max = 720.dp),
                compact = true,
                showCancel = isBusy && busyCancelable,
                onCancel = { service.cancelBusyOperation() },
                operationTitle = panelTitle,
            )
        }
    }
}
