/*
 * Shows three stacked sections: the installed packs, the content of one opened pack, and the
 * server's pack catalog. The screen keeps only local UI state. Data arrives through the service's
 * state flows. Every action is either a direct service call or a coroutine in the screen's scope
 * whose failure goes to reportError instead of being thrown. The opened pack is chosen by
 * openedId, falling back to the primary pack. Its installed list is re-read whenever
 * contentGeneration is bumped, which the install and update dialogs do through onInstalled.
 * Catalog install buttons share one installingPackId, so only one remote install can be started at
 * a time.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import dev.dorravo.launcher.instance.InstalledContent
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.HfLayout
import dev.dorravo.launcher.ui.components.LoaderIcon
import dev.dorravo.launcher.ui.components.ScrollablePage
import dev.dorravo.launcher.ui.components.VersionPickerDialog
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

import kotlinx.coroutines.launch

/**
 * The installed packs (make primary, play, open contents), the opened pack's content with updates
 * and a content search, and the server's pack catalog.
 */
@Composable
fun PacksScreen(service: LauncherService, onNavigateAccount: () -> Unit, modifier: Modifier = Modifier) {
    // Each collectAsState subscription recomposes the screen when that flow emits, so cards,
    // buttons and chips track the service's state without manual refresh.
    val instances by service.instances.collectAsState()
    val catalog by service.cachedModpackUpdates.collectAsState()
    val config by service.config.collectAsState()
    val isBusy by service.isBusy.collectAsState()
    val gameProcess by service.gameProcess.collectAsState()
    val s = appStrings()
    val scope = rememberCoroutineScope()
    // Recomputed only when the instance list or the saved last instance id changes. Making a pack
    // primary or pressing Play saves lastInstanceId, so the chip moves on the next composition.
    val primaryId = remember(instances, config.lastInstanceId) { service.preferredLaunchInstance().id }
    // The pack whose content is shown: the primary one until another is opened.
    var openedId by remember { mutableStateOf<String?>(null) }
    // If openedId names a pack that has since been removed, this yields null rather than falling
    // back to the primary pack, and the content section disappears until another pack is opened.
    val opened = instances.firstOrNull { it.id == (openedId ?: primaryId) }
    // Bumped after an install or update so the installed list is read again.
    var contentGeneration by remember { mutableStateOf(0) }
    // Read synchronously during composition, and only again when the opened pack or
    // contentGeneration changes. With no opened pack the list is empty.
    val installed = remember(opened, contentGeneration) { opened?.let(service::installedContent).orEmpty() }
    var query by remember { mutableStateOf("") }
    // Keyed on the opened pack's id, so opening another pack drops the previous results. Null
    // means no search has run yet, while an empty list means a search found nothing; the "nothing
    // found" text depends on that difference.
    var hits by remember(opened?.id) { mutableStateOf<List<ModrinthProjectHit>?>(null) }
    // A non-null value shows the install dialog for that search hit. Only onDismiss clears it.
    var picking by remember { mutableStateOf<ModrinthProjectHit?>(null) }
    // A non-null value shows the update dialog for that installed entry. Only onDismiss clears it.
    var updating by remember { mutableStateOf<InstalledContent?>(null) }
    var installingPackId by remember { mutableStateOf<String?>(null) }

    // Errors are reported, not rethrown. The screen reads catalog entries only from
    // cachedModpackUpdates, never from this call's result.
    fun refreshCatalog() {
        scope.launch { runCatching { service.refreshModpackCatalog() }.onFailure { service.reportError("Load modpack catalog", it) } }
    }

    // The pack is saved as last instance even when the user is sent to login. It therefore also
    // becomes the primary pack, because primaryId is keyed on lastInstanceId.
    fun play(instance: LauncherInstance) {
        service.saveConfig(config.copy(lastInstanceId = instance.id))
        // Only a server-authenticated session launches; otherwise play goes to login.
        if (service.isServerAuthenticated()) service.launchPreferredAsync() else onNavigateAccount()
    }

    // Runs once when the screen enters composition. A catalog the service reports as fresh is not
    // fetched again; the refresh button always fetches.
    LaunchedEffect(Unit) {
        if (!service.isModpackCatalogFresh()) refreshCatalog()
    }

    ScrollablePage(modifier, contentPadding = HfLayout.content) {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(s.packsTitle, color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
            Text(s.packsSubtitle, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)

            Text(s.installedSection, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
            if (instances.isEmpty()) {
                Text(s.noPacksInstalled, color = HfColors.muted, style = MaterialTheme.typography.bodyMedium)
                Text(s.noPacksHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            }
            instances.forEach { instance ->
                GlassCard(Modifier.fillMaxWidth()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        LoaderIcon(instance.loader, label = instance.loader.name, contentDescription = instance.loader.id)
                        Column(Modifier.weight(1f)) {
                            Text(instance.name, color = HfColors.text, style = MaterialTheme.typography.titleSmall)
                            // listOfNotNull drops missing parts. With packVersion null, only game
                            // version and loader id are joined, with a single separator.
                            Text(
                                listOfNotNull(instance.gameVersion, instance.loader.id, instance.packVersion).joinToString(" · "),
                                color = HfColors.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The primary pack shows a chip instead of the make-primary button, so
                        // that button never re-saves the same id.
                        if (instance.id == primaryId) {
                            Text(s.primaryPackChip, color = HfColors.mint, style = MaterialTheme.typography.labelMedium)
                        } else {
                            GhostButton(s.makePrimary, onClick = { service.saveConfig(config.copy(lastInstanceId = instance.id)) })
                        }
                        GhostButton(s.packContents, onClick = { openedId = instance.id })
                        // Disabled while the service is busy or a game process is running. A null
                        // gameProcess counts as not running.
                        GlowButton(
                            s.play,
                            onClick = { play(instance) },
                            enabled = !isBusy && gameProcess?.isRunning != true,
                        )
                    }
                }
            }

            opened?.let { instance ->
                Text("${s.packContents}: ${instance.name}", color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                if (installed.isEmpty()) {
                    Text(s.packContentEmpty, color = HfColors.muted, style = MaterialTheme.typography.bodyMedium)
                    Text(s.packContentEmptyHint, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                }
                installed.forEach { entry ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${entry.title} ${entry.versionNumber.orEmpty()} · ${entry.kind}",
                            modifier = Modifier.weight(1f),
                            color = HfColors.text,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        GhostButton(s.update, onClick = { updating = entry })
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.weight(1f),
                        label = { Text(s.addContentFromModrinth) },
                        singleLine = true,
                    )
                    // Searches with the current query as typed, including a blank one. On success
                    // the hits are replaced. On failure the previous hits stay and the error is
                    // reported.
                    GhostButton(s.modrinthBrowseSearch, onClick = {
                        scope.launch {
                            runCatching { service.searchModrinth(instance, query) }
                                .onSuccess { hits = it }
                                .onFailure { service.reportError("Search content", it) }
                        }
                    })
                }
                if (hits?.isEmpty() == true) {
                    Text(s.nothingFound, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                }
                // orEmpty lets the null "no search yet" state render no cards.
                hits.orEmpty().forEach { hit ->
                    GlassCard(Modifier.fillMaxWidth()) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(hit.title, color = HfColors.text, style = MaterialTheme.typography.titleSmall)
                                Text(hit.description, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                            }
                            GhostButton(s.openModrinthPage, onClick = ModrinthResultOpenPageA(hit))
                            GhostButton(s.install, onClick = { picking = hit })
                        }
                    }
                }

                // onInstalled only bumps contentGeneration so the installed list above is read
                // again. The dialog itself stays until it calls onDismiss.
                picking?.let { hit ->
                    VersionPickerDialog(
                        service = service,
                        instance = instance,
                        hit = hit,
                        loader = instance.loader,
                        onDismiss = { picking = null },
                        onInstalled = { contentGeneration++ },
                    )
                }
                // The update dialog gets the project id, title and installed version instead of a
                // search hit, so it can offer versions of an already installed project.
                updating?.let { entry ->
                    VersionPickerDialog(
                        service = service,
                        instance = instance,
                        projectId = entry.projectId,
                        title = entry.title,
                        installed = entry,
                        installedVersionId = entry.versionId,
                        onDismiss = { updating = null },
                        onInstalled = { contentGeneration++ },
                    )
                }
            }

            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(s.catalogSection, Modifier.weight(1f), color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                GhostButton(s.refreshCatalog, onClick = { refreshCatalog() })
            }
            // The empty text also shows while the first refresh is still running and after a
            // failed refresh, since both leave the catalog empty.
            if (catalog.isEmpty()) {
                Text(s.catalogEmpty, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            }
            catalog.forEach { info ->
                GlassCard(Modifier.fillMaxWidth()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        LoaderIcon(info.pack.loader, label = info.pack.loader.name, contentDescription = info.pack.loader.id)
                        Column(Modifier.weight(1f)) {
                            Text(info.pack.name, color = HfColors.text, style = MaterialTheme.typography.titleSmall)
                            Text(
                                "${info.pack.gameVersion} · ${info.pack.version}",
                                color = HfColors.muted,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // A button appears when the pack is not installed (install), or when it is
                        // installed and hasUpdate is set (update). For example, installedVersion
                        // set with hasUpdate false shows the installed label. With
                        // installedVersion null the button reads install whatever hasUpdate says.
                        // All catalog buttons are disabled while any install runs or the service
                        // is busy, and only the clicked pack's button shows loading.
                        if (info.installedVersion != null && !info.hasUpdate) {
                            Text(s.installed, color = HfColors.mint, style = MaterialTheme.typography.labelMedium)
                        } else {
                            // One install at a time; onFinished clears the mark.
                            GhostButton(
                                if (info.installedVersion != null) s.update else s.install,
                                onClick = {
                                    installingPackId = info.pack.id
                                    service.installRemotePackAsync(info.pack, onFinished = { installingPackId = null })
                                },
                                enabled = installingPackId == null && !isBusy,
                                loading = installingPackId == info.pack.id,
                            )
                        }
                    }
                }
            }
        }
    }
}
