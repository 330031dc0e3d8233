/*
 * Runs a three-step first-run flow in Compose: choose or install Java, set the Minecraft metadata
 * directory and install Minecraft, then a final start step. OnboardingScreen keeps the current
 * step, the displayed Java entries and the metadata path in remembered state. It also collects the
 * service's config, progress, status and busy flows. The private step composables only render and
 * call the callbacks they are given, so every service call and step change happens in
 * OnboardingScreen. While the service reports busy, the main buttons are disabled and their labels
 * switch to busy variants.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.h.DirectoryChooser
import dev.dorravo.launcher.ui.components.HfBrandTitle
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.InstallProgressPanel
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

import java.nio.file.Paths

import kotlinx.coroutines.launch

/**
 * onDone defaults to onSkip, so a caller that passes only onSkip gets the same action from the
 * final start button and from skipping the Minecraft step.
 */
@Composable
fun OnboardingScreen(service: LauncherService, modifier: Modifier = Modifier, onSkip: () -> Unit, onDone: () -> Unit = onSkip) {
    val scope = rememberCoroutineScope()
    // Step index, where 0 is Java, 1 is Minecraft and 2 is done; it is held with remember only, so
    // it resets to 0 if the screen leaves composition.
    var step by remember { mutableStateOf(0) }
    // Each entry is preformatted as "path (majorVersion, source)", the same shape every writer
    // below builds.
    var javaFound by remember { mutableStateOf<List<String>>(emptyList()) }
    // Seeded synchronously from the service so the path shows before the launch effect runs.
    var metaDir by remember { mutableStateOf(service.currentMetaDir().toString()) }
    val config by service.config.collectAsState()
    val progress by service.progress.collectAsState()
    val statusMessage by service.statusMessage.collectAsState()
    val busy by service.isBusy.collectAsState()
    val animationsEnabled = config.ui.animationsEnabled
    val strings = appStrings()

    // Keyed on Unit, so it runs once per entry into composition. The phased callback fills the
    // list as each discovery phase reports, and the final returned list then replaces it.
    LaunchedEffect(Unit) {
        javaFound = service.discoverJavaPhased { installations ->
            javaFound = installations.map { "${it.path} (${it.majorVersion}, ${it.source})" }
        }.map { "${it.path} (${it.majorVersion}, ${it.source})" }
        // Re-read after discovery, in case discovery changed what the service resolves.
        metaDir = service.currentMetaDir().toString()
    }

    // Re-runs whenever the configured Java path, the status message or the busy flag changes, for
    // example when an install finishes and busy flips back to false.
    LaunchedEffect(config.java.path, statusMessage, busy) {
        // Resolves only when nothing is listed yet or an explicit path is configured; otherwise it
        // leaves the discovered list as it is.
        if (javaFound.isEmpty() || config.java.path != null) {
            val selected = service.resolveJava()
            if (selected != null) {
                // Replaces the whole list with the single resolved installation; a null result
                // keeps the current list.
                javaFound = listOf("${selected.path} (${selected.majorVersion}, ${selected.source})")
            }
        }
    }

    Column(modifier = modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
        HfBrandTitle(fontSize = 40.dp)
        Text(strings.onboardingTitle, color = HfColors.muted, style = MaterialTheme.typography.bodyMedium)

        InstallProgressPanel(statusMessage = statusMessage, progress = progress, isBusy = busy, modifier = Modifier.fillMaxWidth())

        AnimatedContent(
            targetState = step,
            transitionSpec = {
                if (!animationsEnabled) {
                    // Zero-length tweens make the step swap instantly when animations are turned
                    // off in the UI config.
                    fadeIn(animationSpec = tween(0)) togetherWith fadeOut(animationSpec = tween(0))
                } else {
                    (slideInHorizontally(initialOffsetX = { it / 4 }) + fadeIn(tween(config.ui.transitionDurationMs))) togetherWith
                        (slideOutHorizontally(targetOffsetX = { -it / 4 }) + fadeOut(tween(config.ui.transitionDurationMs)))
                }
            },
            label = "onboarding-step",
        ) { animatedStep ->
            when (animatedStep) {
                // Continue only advances to step 1; nothing here checks the Java entry beyond the
                // list being non-empty.
                0 -> JavaStep(
                    strings = strings,
                    found = javaFound,
                    busy = busy,
                    onClearError = { service.clearError() },
                    onContinue = { step = 1 },
                    onInstallJava = {
                        scope.launch {
                            // Requests managed Java major version 21. Failures go to reportError
                            // instead of escaping the launched coroutine.
                            runCatching { service.downloadManagedJava(21) }
                                .onSuccess { managed ->
                                    javaFound = listOf("${managed.path} (${managed.majorVersion}, ${managed.source})")
                                }
                                .onFailure { service.reportError("Install Java", it) }
                        }
                    },
                    onPickExisting = {
                        val selected = DirectoryChooser.pick(strings.pickDirectoryJavaHome)
                        if (selected != null) {
                            // A null from DirectoryChooser.pick means nothing happens; a rejected
                            // directory is reported rather than thrown.
                            runCatching { service.useExistingJava(Paths.get(selected)) }
                                .onSuccess { configured ->
                                    javaFound = listOf("${configured.path} (${configured.majorVersion}, ${configured.source})")
                                }
                                .onFailure { service.reportError("Select existing Java", it) }
                        }
                    },
                )
                // The Minecraft step advances only through a successful install; skipping leaves
                // the flow through onSkip instead of reaching step 2.
                1 -> MinecraftStep(
                    strings = strings,
                    metaDir = metaDir,
                    busy = busy,
                    onPickMetaDir = {
                        DirectoryChooser.pick(strings.pickDirectoryMinecraftMeta)?.let {
                            // The displayed path is re-read from the service rather than taken
                            // from the picked string, so it shows what the service actually
                            // resolved.
                            service.setMinecraftMetaDir(Paths.get(it))
                            metaDir = service.currentMetaDir().toString()
                        }
                    },
                    onResetMetaDir = {
                        service.setMinecraftMetaDir(null)
                        metaDir = service.currentMetaDir().toString()
                    },
                    onInstallMinecraft = {
                        scope.launch {
                            // The step moves to 2 only on success; on failure the error is
                            // reported and the user stays on step 1 to retry or skip.
                            runCatching { service.ensureMinecraftReady() }
                                .onSuccess { step = 2 }
                                .onFailure { service.reportError("Install Minecraft", it) }
                        }
                    },
                    onSkip = onSkip,
                )
                2 -> DoneStep(strings = strings, busy = busy, onStart = onDone)
            }
        }
    }
}

/**
 * Whether found is empty decides everything shown: listed installations with a continue button, or
 * not-found hints with an install button.
 */
@Composable
private fun JavaStep(
    strings: AppStrings,
    found: List<String>,
    busy: Boolean,
    onClearError: () -> Unit,
    onContinue: () -> Unit,
    onInstallJava: () -> Unit,
    onPickExisting: () -> Unit,
) {
    val hasJava = found.isNotEmpty()
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(strings.onboardingStepJava, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
        if (hasJava) {
            found.forEach { Text(it, color = HfColors.muted) }
        } else {
            Text(strings.onboardingJavaNotFound, color = HfColors.muted)
            Text(strings.onboardingJavaOnDemandHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
        }
        if (hasJava) {
            GlowButton(strings.onboardingContinue, onClick = onContinue, enabled = !busy)
        } else {
            GlowButton(
                text = if (busy) strings.onboardingInstallJavaBusy else strings.onboardingInstallJava,
                onClick = onInstallJava,
                enabled = !busy,
            )
        }
        // The click is guarded inside the lambda because the button is not given an enabled flag.
        // The error is cleared before the picker opens, so an earlier failure message does not
        // linger beside the new selection.
        GhostButton(strings.onboardingPickExistingJava, onClick = {
            if (!busy) {
                onClearError()
                onPickExisting()
            }
        })
    }
}

/**
 * Only the install and skip buttons are disabled while busy; the pick and reset buttons call their
 * callbacks regardless of the busy flag.
 */
@Composable
private fun MinecraftStep(
    strings: AppStrings,
    metaDir: String,
    busy: Boolean,
    onPickMetaDir: () -> Unit,
    onResetMetaDir: () -> Unit,
    onInstallMinecraft: () -> Unit,
    onSkip: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(strings.onboardingStepMinecraft, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
        Text(strings.onboardingMinecraftHint, color = HfColors.muted, style = MaterialTheme.typography.bodyMedium)
        Text(strings.onboardingMetaDir, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
        // Shows the path string passed in by the caller, which refreshes it after each pick or
        // reset.
        Text(metaDir, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
        GhostButton(strings.onboardingPickMetaDir, onClick = onPickMetaDir)
        GhostButton(strings.onboardingResetMetaDir, onClick = onResetMetaDir)
        GlowButton(
            text = if (busy) strings.onboardingInstallMinecraftBusy else strings.onboardingInstallMinecraft,
            onClick = onInstallMinecraft,
            enabled = !busy,
        )
        GhostButton(strings.onboardingSkipMinecraft, onClick = onSkip, enabled = !busy)
    }
}

/**
 * The start button stays disabled while busy and calls onStart, which is onDone from
 * OnboardingScreen.
 */
@Composable
private fun DoneStep(strings: AppStrings, busy: Boolean, onStart: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(strings.onboardingStepDone, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
        Text(strings.onboardingDoneHint, color = HfColors.muted)
        GlowButton(strings.onboardingStart, onClick = onStart, enabled = !busy)
    }
}
