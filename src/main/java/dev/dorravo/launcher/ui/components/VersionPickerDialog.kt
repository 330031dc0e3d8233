/*
 * Shows a dialog that lists one Modrinth project's versions for an instance, lets the user pick
 * one, and then either updates an installed entry or installs new content. The main composable
 * loads the version list in a LaunchedEffect. It keeps the list, the loading flag, the selection
 * and the installing flag in remembered state, and draws each version through VersionRow. The
 * second overload takes the project id and title from a search hit and always follows the
 * new-install path. Confirm is enabled only when nothing is installing, a row is selected, and
 * that row is not the installed version.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.instance.InstallResult
import dev.dorravo.launcher.instance.InstalledContent
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.j.ErrorFilter
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.modrinth.ModrinthVersionDetail
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/**
 * When both installed and loader are given, installed wins and the call is an update. When neither
 * is given, confirming still closes the dialog but starts nothing.
 */
@Composable
fun VersionPickerDialog(
    service: LauncherService,
    instance: LauncherInstance,
    projectId: String,
    title: String,
    /** Set [installed] to update an existing entry, or [loader] to install new content. */
    loader: LoaderType? = null,
    installed: InstalledContent? = null,
    installedVersionId: String? = null,
    onDismiss: () -> Unit,
    onInstalled: (InstallResult) -> Unit,
    compact: Boolean = false,
) {
    val strings = appStrings()
    var versions by remember { mutableStateOf<List<ModrinthVersionDetail>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // Stays null until a row is clicked, so confirm starts out disabled.
    var selectedVersionId by remember { mutableStateOf<String?>(null) }
    var isInstalling by remember { mutableStateOf(false) }
    // Keyed on projectId only, so a new project id restarts the load but a different service or
    // instance does not. A failed load leaves versions as they were, which is empty on first load.
    // Errors that ErrorFilter does not treat as ignorable are reported, and isLoading is cleared
    // on both success and failure so the empty text can show.
    LaunchedEffect(projectId) {
        isLoading = true
        runCatching { service.listModrinthVersions(instance, projectId) }
            .onSuccess { versions = it }
            .onFailure { if (!ErrorFilter.isIgnorable(it)) service.reportError("Load versions", it) }
        isLoading = false
    }
    GlassDialog(
        title = strings.versionPickerTitle(title),
        onDismiss = { if (!isInstalling) onDismiss() },
        confirmText = strings.install,
        onConfirm = {
            if (!isInstalling) {
                // Without a selection this does nothing; confirmEnabled already blocks that case.
                selectedVersionId?.let { vid ->
                    isInstalling = true
                    // The dialog closes before the async call is made. The result reaches the
                    // caller only through onInstalled, and isInstalling is already set so a second
                    // confirm in the same frame is ignored.
                    onDismiss()
                    if (installed != null) {
                        service.updateContentEntryAsync(instance, installed, vid, onInstalled)
                    } else if (loader != null) {
                        service.installFromModrinthAsync(instance, projectId, vid, loader, title, onInstalled)
                    } else {
                        // With no installed entry and no loader there is nothing to run, so the
                        // flag is reset.
                        isInstalling = false
                    }
                }
            }
        },
        confirmEnabled = !isInstalling && selectedVersionId != null && selectedVersionId != installedVersionId,
        compact = compact,
        modifier = Modifier.widthIn(min = 360.dp, max = 480.dp),
    ) {
        // The branch order matters: loading hides the list even if old versions are held, and the
        // empty text shows only after loading ends.
        when {
            isLoading -> PackContentScanLoading(
                messages = listOf(strings.versionPickerLoading),
                compact = compact,
            )
            versions.isEmpty() -> Text(
                strings.versionPickerEmpty,
                color = HfColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
            else -> Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                versions.forEach { v ->
                    val label = v.versionNumber ?: v.id.take(8)
                    // For example, loaders fabric and quilt with no publish date give "fabric,
                    // quilt". No loaders and no date give an empty string, which VersionRow hides.
                    // The date part is the first ten characters of datePublished.
                    val details = buildList {
                        if (v.loaders.isNotEmpty()) add(v.loaders.joinToString())
                        v.datePublished?.take(10)?.let(::add)
                    }.joinToString(" · ")
                    // A row can be both selected and installed, but confirm stays disabled while
                    // the installed version is the one selected.
                    VersionRow(
                        title = label,
                        details = details,
                        selected = selectedVersionId == v.id,
                        isInstalled = installedVersionId == v.id,
                        installedBadge = strings.versionPickerInstalledBadge,
                        onClick = { selectedVersionId = v.id },
                    )
                }
            }
        }
    }
}

/** New-content overload — projectId/title taken from [hit]. */
@Composable
fun VersionPickerDialog(
    service: LauncherService,
    instance: LauncherInstance,
    hit: ModrinthProjectHit,
    loader: LoaderType,
    installedVersionId: String? = null,
    onDismiss: () -> Unit,
    onInstalled: (InstallResult) -> Unit,
    compact: Boolean = false,
) = VersionPickerDialog(
    service = service,
    instance = instance,
    projectId = hit.project_id,
    title = hit.title,
    loader = loader,
    installedVersionId = installedVersionId,
    onDismiss = onDismiss,
    onInstalled = onInstalled,
    compact = compact,
)

/**
 * Draws one clickable version card. The title turns mint and semibold when the row is installed or
 * selected, the badge appears only for the installed version, and the check mark appears only for
 * the current selection.
 */
@Composable
private fun VersionRow(
    title: String,
    details: String,
    selected: Boolean,
    isInstalled: Boolean,
    installedBadge: String,
    onClick: () -> Unit,
) {
    val current = isInstalled || selected
    val titleColor = if (current) HfColors.mint else HfColors.text
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        title,
                        color = titleColor,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal,
                    )
                    if (isInstalled) {
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = HfColors.mint.copy(alpha = 0.14f),
                            border = BorderStroke(1.dp, HfColors.mint.copy(alpha = 0.40f)),
                        ) {
                            Text(
                                installedBadge,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                color = HfColors.mint,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
                // Blank details are skipped so the card does not keep an empty second line.
                if (details.isNotBlank()) {
                    Text(details, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                }
            }
            // The check mark tracks the selection alone, so the installed row without it shows
            // that another version is picked.
            if (selected) {
                Text("✓", color = HfColors.mint, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
