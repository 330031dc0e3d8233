/*
 * Lets the user set two folders and manage one row per game Java major. The rows come from a
 * lookup that runs in a LaunchedEffect keyed on generation. Downloads and browsing bump generation
 * on completion, which restarts the lookup, so the rows refresh without any other signal. The
 * lookup fills found in phases through a callback and then sets used to the resolved installation.
 * Each major's row reads both values. Folder changes are only passed up through the callbacks;
 * this section saves nothing itself.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import dev.dorravo.launcher.system.JavaInstallation
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.SettingsGroupDivider
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.sourceLabel
import dev.dorravo.launcher.ui.i18n.sourceLabelEn
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfMuted

import java.nio.file.Paths

import kotlinx.coroutines.launch

/** The Java majors the game's versions run on. */
private val gameJavaMajors = listOf(17, 21)

/**
 * The Java install folder and the game-files folder, each with pick and reset, and for each Java
 * major the installation found, or its download and browse actions.
 */
@Composable
fun SettingsJavaVersionsSection(
    service: LauncherService,
    strings: AppStrings,
    javaInstall: String,
    defaultJava: String,
    onJavaInstallChange: (String) -> Unit,
    onJavaInstallReset: () -> Unit,
    meta: String,
    defaultMeta: String,
    onMetaChange: (String) -> Unit,
    onMetaReset: () -> Unit,
) {
    // Download coroutines run in this composition's scope, so they are cancelled if the section
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Read once per recomposition from the display settings. It picks the English or the default
    // source label for each found installation.
    val english = AppLocale.fromTag(service.displayUi.collectAsState().value.locale) == AppLocale.EN
    // Written more than once per lookup: each partial list passed to the callback shows
    // immediately, then the call's return value replaces it.
    var found by remember { mutableStateOf<List<JavaInstallation>>(emptyList()) }
    // Null until the lookup finishes, and also when nothing resolves. In either case the required
    // and not-used labels are hidden.
    var used by remember { mutableStateOf<JavaInstallation?>(null) }
    // The major currently downloading, or null. All download buttons are disabled while it is set.
    var downloading by remember { mutableStateOf<Int?>(null) }
    // Bumped after a download or a pick, so the installations are looked up again.
    var generation by remember { mutableStateOf(0) }

    // A new generation cancels a lookup still in progress and starts again. found is set before
    // used is resolved.
    LaunchedEffect(generation) {
        found = service.discoverJavaPhased { found = it }
        used = service.resolveJava()
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Reset is enabled only when the path differs from the default. A null from the chooser
        // leaves the setting unchanged.
        FolderRow(strings, strings.settingsJavaInstallPath, javaInstall, javaInstall != defaultJava, onJavaInstallReset) {
            DirectoryChooser.pick(strings.pickDirectoryJavaInstall)?.let(onJavaInstallChange)
        }
        SettingsGroupDivider()
        FolderRow(strings, strings.settingsMinecraftMeta, meta, meta != defaultMeta, onMetaReset) {
            DirectoryChooser.pick(strings.pickDirectoryMinecraftMeta)?.let(onMetaChange)
        }
        gameJavaMajors.forEach { major ->
            SettingsGroupDivider()
            // The first installation of this major in the order the lookup returned. Others of the
            // same major are not shown.
            val installation = found.firstOrNull { it.majorVersion == major }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(strings.settingsJavaVersionLabel(major), color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
                // The game's major is known only through the installation picked for it.
                used?.let {
                    // For example, if used has major 21, the 21 row shows the required label and
                    // the 17 row shows the not-used label for 17.
                    Text(
                        if (it.majorVersion == major) strings.settingsJavaVersionRequired else strings.settingsJavaVersionNotUsed(major),
                        color = hfMuted(),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            if (installation != null) {
                val source = if (english) sourceLabelEn(installation.source) else sourceLabel(installation.source)
                Text(
                    strings.settingsJavaVersionFound(major, "${installation.path} ($source)"),
                    color = HfColors.mint,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                Text(strings.settingsJavaVersionMissing(major), color = hfMuted(), style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Download is offered only when no installation of this major was found. Browse is
                // always offered.
                if (installation == null) {
                    GhostButton(
                        strings.settingsJavaVersionDownload(major),
                        onClick = {
                            downloading = major
                            scope.launch {
                                // Whether or not the download fails, downloading is cleared and
                                // generation bumped, so the buttons re-enable and the lookup runs
                                // again.
                                runCatching { service.downloadManagedJava(major) }
                                    .onFailure { service.reportError("Install Java $major", it) }
                                downloading = null
                                generation++
                            }
                        },
                        enabled = downloading == null,
                        loading = downloading == major,
                    )
                }
                // The major appears only in the label: every row makes the same useExistingJava
                // call with the chosen folder. Only success triggers a new lookup.
                GhostButton(strings.settingsJavaVersionBrowse(major), onClick = {
                    DirectoryChooser.pick(strings.pickDirectoryJavaHome)?.let { selected ->
                        runCatching { service.useExistingJava(Paths.get(selected)) }
                            .onSuccess { generation++ }
                            .onFailure { service.reportError("Select existing Java", it) }
                    }
                })
            }
        }
    }
}

/**
 * Emits its label, path and button row straight into the caller's Column, with no container of its
 * own. Both folders reuse the onboarding pick and reset strings.
 */
@Composable
private fun FolderRow(
    strings: AppStrings,
    label: String,
    path: String,
    moved: Boolean,
    onReset: () -> Unit,
    onPick: () -> Unit,
) {
    Text(label, color = hfMuted(), style = MaterialTheme.typography.labelMedium)
    Text(path, color = HfColors.text, style = MaterialTheme.typography.bodySmall)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        GhostButton(strings.onboardingPickMetaDir, onClick = onPick)
        GhostButton(strings.onboardingResetMetaDir, onClick = onReset, enabled = moved)
    }
}
