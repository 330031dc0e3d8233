/*
 * Renders the launcher's settings page as a Compose screen that edits a local draft of the service
 * config and writes it back with service.saveConfig. Draft variables are seeded from
 * service.config. Most are re-seeded whenever config emits, but the UI draft is reconciled through
 * lastPersistedUi so that unsaved visual edits survive. Edits only change draft state. A debounced
 * effect saves them 400 ms after the last change, while sliders, the RAM reset and the liquid
 * glass toggle call persistSettings at once. Background and glass edits also go through
 * service.previewUi so they show before they are saved, and a launcher update group appears only
 * while service.launcherUpdate holds a value.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.animation.AnimatedVisibility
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
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.platform.DiagnosticsClipboard
import dev.dorravo.launcher.platform.FileOpener
import dev.dorravo.launcher.launch.LaunchMode
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.system.LaunchPreset
import dev.dorravo.launcher.system.PresetTier
import dev.dorravo.launcher.system.SystemProfiles
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.LauncherUpdateConfirmCard
import dev.dorravo.launcher.ui.components.SettingsActionRow
import dev.dorravo.launcher.ui.components.SettingsArgsField
import dev.dorravo.launcher.ui.components.SettingsBackgroundSection
import dev.dorravo.launcher.ui.components.SettingsCompactSliderRow
import dev.dorravo.launcher.ui.components.SettingsCompactToggleRow
import dev.dorravo.launcher.ui.components.SettingsExpandableHeader
import dev.dorravo.launcher.ui.components.SettingsGroup
import dev.dorravo.launcher.ui.components.SettingsGroupDivider
import dev.dorravo.launcher.ui.components.SettingsLiquidGlassSection
import dev.dorravo.launcher.ui.components.SettingsPageHeader
import dev.dorravo.launcher.ui.components.SettingsPresetChips
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.hfMuted

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Collects config and launcherUpdate as Compose state, so every emission from the service
 * recomposes the screen and re-keys the config-keyed drafts below.
 */
@Composable
fun SettingsScreen(service: LauncherService) {
    // Each new config value, including the one produced by this screen's own saveConfig, resets
    // every remember(config) draft to the stored values.
    val config by service.config.collectAsState()
    val launcherUpdate by service.launcherUpdate.collectAsState()
    val strings = appStrings()
    // Draft state — всё редактируется локально, в config пишется через persistSettings().
    var launch by remember(config) { mutableStateOf(config.launch) }
    // A stored parallelism of 0 or less shows the effective value instead. Any save writes the
    // slider's integer, so after the first save a stored 0 becomes that effective number.
    var parallelism by remember(config) {
        mutableStateOf(
            (if (config.download.parallelism > 0) config.download.parallelism else config.effectiveParallelism()).toFloat()
        )
    }
    // Held as a Float for the slider and compared and saved as an integer number of Mbps.
    var bandwidth by remember(config) { mutableStateOf(config.download.bandwidthLimitMbps.toFloat()) }
    // Not keyed on config, so a config emission does not overwrite UI edits. The LaunchedEffect on
    // config.ui decides when to adopt external values.
    var ui by remember { mutableStateOf(config.ui) }
    /** Последние значения UI, записанные в config. Нужны, чтобы отличить внешний refresh config от локального draft. */
    var lastPersistedUi by remember { mutableStateOf(config.ui) }
    var gameServer by remember(config) { mutableStateOf(config.gameServer) }
    // A null directory in storage is shown as the default path string. buildDraftConfig turns that
    // string back into null.
    var meta by remember(config) { mutableStateOf(config.storage.minecraftMetaDir ?: service.defaultMetaDir().toString()) }
    var javaInstall by remember(config) {
        mutableStateOf(
            config.storage.javaInstallDir ?: service.defaultJavaInstallDir().toString()
        )
    }
    // Starts expanded only in advanced mode. It is not keyed, so the user's open or closed choice
    // stays in place across config changes, and it is never saved.
    var jvmArgsExpanded by remember { mutableStateOf(launch.mode == LaunchMode.ADVANCED) }
    // True for two seconds after each persistSettings call and drives the Saved label.
    var saved by remember { mutableStateOf(false) }
    var diagnosticsCopied by remember { mutableStateOf(false) }
    // updateApplying disables the update button while an apply is running, and updateConfirmDialog
    // controls whether the confirmation card is shown.
    var updateApplying by remember { mutableStateOf(false) }
    var updateConfirmDialog by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Computed once for this screen's lifetime. It uses the cached hardware profile when there is
    // one and otherwise runs detection.
    val profile = remember { SystemProfiles.cached() ?: SystemProfiles.detect() }
    // Default paths as strings, computed once, so the draft, hasDraftChanges and buildDraftConfig
    // all compare against the same text.
    val defaultMeta = remember { service.defaultMetaDir().toString() }
    val defaultJava = remember { service.defaultJavaInstallDir().toString() }

    // Recomputed only when one of the keys changes. UI is compared with lastPersistedUi rather
    // than config.ui, because the UI draft follows its own sync rule. Each other field is compared
    // with the same derived value it was seeded from. For example, a null meta dir with meta equal
    // to defaultMeta counts as unchanged.
    val hasDraftChanges = remember(launch, parallelism, bandwidth, ui, lastPersistedUi, gameServer, meta, javaInstall, config) {
        launch != config.launch ||
            parallelism.toInt() != (if (config.download.parallelism > 0) config.download.parallelism else config.effectiveParallelism()) ||
            bandwidth.toInt() != config.download.bandwidthLimitMbps ||
            ui != lastPersistedUi ||
            gameServer != config.gameServer ||
            meta != (config.storage.minecraftMetaDir ?: defaultMeta) ||
            javaInstall != (config.storage.javaInstallDir ?: defaultJava)
    }

    // Builds a copy of the current config with every draft field applied. A path equal to its
    // default is stored as null, so the stored config keeps following the default. For example,
    // typing exactly defaultJava saves javaInstallDir = null.
    fun buildDraftConfig(): LauncherConfig {
        return config.copy(
            launch = launch,
            download = config.download.copy(
                parallelism = parallelism.toInt(),
                bandwidthLimitMbps = bandwidth.toInt()
            ),
            storage = config.storage.copy(
                minecraftMetaDir = meta.takeIf { it != defaultMeta },
                javaInstallDir = javaInstall.takeIf { it != defaultJava }
            ),
            ui = ui,
            gameServer = gameServer
        )
    }

    // Saves the full draft, then records ui as persisted so the config.ui sync effect treats the
    // draft as clean. Each call starts its own two-second coroutine that hides the Saved label.
    fun persistSettings() {
        service.saveConfig(buildDraftConfig())
        lastPersistedUi = ui
        saved = true
        scope.launch {
            delay(2000L)
            saved = false
        }
    }

    // Updates the UI draft and asks the service to preview it without saving. The debounce effect
    // saves it once ui stops changing.
    fun applyUiDraft(draft: UiConfig) {
        ui = draft
        service.previewUi(draft)
    }

    // The ui assignment must come first, because persistSettings reads ui both in buildDraftConfig
    // and when it sets lastPersistedUi.
    fun applyUiDraftAndPersist(draft: UiConfig) {
        ui = draft
        service.previewUi(draft)
        persistSettings()
    }

    /**
     * Если внешний config.ui изменился, подтянуть его в draft,
     * но только если в draft нет несохранённых UI-правок.
     */
    LaunchedEffect(config.ui) {
        // Adopts an external UI change only while the draft has no unsaved UI edits, that is,
        // while it still equals what was last persisted. If the user has pending edits, they are
        // kept, and the debounce saves them over the external value.
        if (ui != config.ui && ui == lastPersistedUi) {
            ui = config.ui
            lastPersistedUi = config.ui
        }
    }

    /**
     * Auto-save: изменение любого из отслеживаемых параметров перезапускает debounce-таймер.
     * Через 400 мс изменённый draft сохраняется в config.
     */
    LaunchedEffect(
        ui,
        gameServer,
        parallelism,
        bandwidth,
        meta,
        javaInstall,
        launch.preset,
        launch.fullscreen,
        launch.keepLauncherOpen,
        launch.autoCloseOnExit,
        launch.backgroundPrewarm,
        launch.mode,
        launch.jvmArgs,
        launch.customJvmEdited,
        ui.liquidGlassMode,
        ui.background,
        ui.glassEffect
    ) {
        // LaunchedEffect cancels and restarts whenever a key changes, so within a burst of edits
        // only the last one reaches this point after 400 ms. RAM min and max are not keys, so
        // slider drags are saved by onChangeFinished instead.
        delay(400L)
        // Skips saving when nothing differs, such as on first composition or right after a config
        // emission has reset the drafts.
        if (hasDraftChanges) {
            persistSettings()
        }
    }

    // effectiveRam returns the min and max RAM actually used for this profile, which the AUTO
    // preset text displays. ramSliderMax is the upper end of the RAM slider.
    val (effectiveRamMin, effectiveRamMax) = launch.effectiveRam(profile)
    val ramSliderMax = LaunchSettings.maxRamMb(profile)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Заголовок и индикаторы сохранения
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // The subtitle shows the detected RAM in GB, the core count and the localized tier
            // name.
            SettingsPageHeader(
                title = strings.settingsTitle,
                subtitle = strings.settingsSystemSubtitle(
                    profile.totalRamGb,
                    profile.cpuCores,
                    profile.detectedTier.label(strings)
                )
            )
            // Only one of the two status labels is visible at a time, because the unsaved label
            // also requires !saved.
            AnimatedVisibility(
                // "Saved" — показывается после сохранения, скрывается через 2 сек.
                visible = saved
            ) {
                Text(
                    text = strings.settingsSaved,
                    color = HfColors.mint,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            AnimatedVisibility(
                // Индикатор несохранённых изменений — пока draft отличается от того, что в config.
                // Скрывается когда показан "Saved" или когда изменений нет.
                // Сохранение происходит автоматически через 400 мс.
                visible = hasDraftChanges && !saved
            ) {
                Text(
                    text = strings.settingsUnsavedChanges,
                    color = HfColors.gold,
                    style = MaterialTheme.typography.labelMedium
                )
            }

        }

        // Copied into a local val so the null check allows a smart cast, which a delegated state
        // property does not allow.
        val lUpdate = launcherUpdate
        if (lUpdate != null) {
            SettingsGroup(
                title = strings.settingsLauncherUpdateGroup
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = strings.launcherUpdateAvailable(lUpdate.remoteVersion),
                        color = HfColors.gold,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        text = strings.launcherUpdateCurrentVersion(lUpdate.currentVersion),
                        color = hfMuted(),
                        style = MaterialTheme.typography.labelSmall
                    )
                    // Opens the confirmation card instead of applying the update directly, and is
                    // disabled while an apply is running.
                    GhostButton(
                        text = strings.restartAndUpdate,
                        onClick = { updateConfirmDialog = true },
                        enabled = !updateApplying,
                        loading = updateApplying,
                        icon = HfIcons.upgrade
                    )
                }
            }
        }

        // The card appears only while the confirm flag is set and the service still reports an
        // update.
        if (updateConfirmDialog && launcherUpdate != null) {
            LauncherUpdateConfirmCard(
                info = launcherUpdate!!,
                applying = updateApplying,
                onConfirm = {
                    service.applyLauncherUpdateAsync {
                        // Completion callback of the async apply, which clears both flags.
                        // updateApplying is set to true right after the call is started.
                        updateApplying = false
                        updateConfirmDialog = false
                    }
                    updateApplying = true
                },
                onDismiss = { updateConfirmDialog = false }
            )
        }

        // Группа 1 — Запуск
        SettingsGroup(
            title = strings.settingsLaunchGroup
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Preset chips
                SettingsPresetChips(
                    selected = launch.preset,
                    onSelect = { preset ->
                        if (preset == LaunchPreset.AUTO) {
                            // AUTO keeps the stored RAM values and records the detected tier. The
                            // displayed RAM then comes from effectiveRam rather than from ramMinMb
                            // or ramMaxMb.
                            launch = launch.copy(
                                preset = preset,
                                detectedTier = profile.detectedTier
                            )
                        } else {
                            // Recommended min and max RAM for the chosen preset on this hardware
                            // profile.
                            val (min, max) = LaunchSettings.presetRamRange(preset, profile)
                            // Preset меняет RAM-границы и сбрасывает флаг ручной правки JVM; сами JVM-флаги и fullscreen не трогаем.
                            launch = launch.copy(
                                preset = preset,
                                ramMinMb = min,
                                ramMaxMb = max,
                                customJvmEdited = false
                            )
                        }
                    }
                )
                // AUTO shows only text. Other presets show a slider that clamps the shown value
                // into 1024..ramSliderMax and lowers ramMinMb so it never exceeds the new max:
                // with min 4096, dragging max to 3072 sets both to 3072. The step count is
                // (ramSliderMax - 1024) / 512, capped at 20, so a max of 8192 gives 14 steps. A
                // drag is saved on release.
                when (launch.preset) {
                    LaunchPreset.AUTO -> Text(
                        strings.settingsRamAuto(effectiveRamMin, effectiveRamMax),
                        color = hfMuted(),
                        style = MaterialTheme.typography.bodySmall
                    )
                    else -> {
                        // Компактный RAM-слайдер; по окончании перетаскивания draft сохраняется.
                        SettingsCompactSliderRow(
                            label = strings.maxRamLabel,
                            value = "${launch.ramMaxMb} MB",
                            slider = launch.ramMaxMb.toFloat().coerceIn(1024f, ramSliderMax),
                            onChange = { v ->
                                val newMax = v.toInt()
                                val newMin = launch.ramMinMb.coerceAtMost(newMax)
                                launch = launch.copy(ramMaxMb = newMax, ramMinMb = newMin)
                            },
                            range = 1024f..ramSliderMax,
                            steps = ((ramSliderMax - 1024f) / 512f).toInt().coerceAtMost(20),
                            onChangeFinished = { persistSettings() }
                        )
                        // Restores the preset's recommended range and saves immediately, because
                        // RAM fields are not debounce keys.
                        GhostButton(
                            text = strings.settingsResetRecommendedRam,
                            onClick = {
                                val (min, max) = LaunchSettings.presetRamRange(launch.preset, profile)
                                launch = launch.copy(ramMinMb = min, ramMaxMb = max)
                                persistSettings()
                            }
                        )
                    }
                }
                SettingsGroupDivider()
                // Each launch toggle changes a field listed in the debounce keys, so it saves
                // about 400 ms later.
                SettingsCompactToggleRow(
                    label = strings.settingsFullscreen,
                    enabled = launch.fullscreen,
                    onToggle = { launch = launch.copy(fullscreen = it) }
                )
                SettingsGroupDivider()
                // Edits the gameServer draft, and the hint names the address that auto-connect
                // will use.
                SettingsCompactToggleRow(
                    label = strings.settingsAutoConnect,
                    hint = strings.settingsAutoConnectHint(gameServer.address()),
                    enabled = gameServer.autoConnect,
                    onToggle = { gameServer = gameServer.copy(autoConnect = it) }
                )
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.settingsKeepLauncherOpen,
                    hint = strings.settingsKeepLauncherOpenHint,
                    enabled = launch.keepLauncherOpen,
                    onToggle = { launch = launch.copy(keepLauncherOpen = it) }
                )
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.settingsAutoCloseOnExit,
                    hint = null,
                    enabled = launch.autoCloseOnExit,
                    onToggle = { launch = launch.copy(autoCloseOnExit = it) }
                )
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.settingsBackgroundPrewarm,
                    hint = strings.settingsBackgroundPrewarmHint,
                    enabled = launch.backgroundPrewarm,
                    onToggle = { launch = launch.copy(backgroundPrewarm = it) }
                )
                SettingsGroupDivider()
                SettingsExpandableHeader(
                    label = strings.settingsJvmArgs,
                    expanded = jvmArgsExpanded,
                    onToggle = { jvmArgsExpanded = !jvmArgsExpanded }
                )
                AnimatedVisibility(visible = jvmArgsExpanded) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Switching back to normal mode only changes mode. The existing jvmArgs
                        // remain in the draft and in the saved config.
                        SettingsCompactToggleRow(
                            label = strings.settingsManualJvmArgs,
                            hint = strings.settingsManualJvmHint,
                            enabled = launch.mode == LaunchMode.ADVANCED,
                            onToggle = { manual ->
                                launch = launch.copy(mode = if (manual) LaunchMode.ADVANCED else LaunchMode.NORMAL)
                            }
                        )
                        if (launch.mode == LaunchMode.ADVANCED) {
                            // The field shows the list joined by single spaces. Each edit splits
                            // on spaces and drops blank pieces, so "-Xmx2G  -Dx=1" becomes
                            // ["-Xmx2G", "-Dx=1"]. Editing also marks customJvmEdited, which a
                            // preset change resets.
                            SettingsArgsField(
                                label = strings.settingsAdditionalJvm,
                                value = launch.jvmArgs.joinToString(" "),
                                onChange = { s ->
                                    launch = launch.copy(
                                        customJvmEdited = true,
                                        jvmArgs = s.split(" ").filter { it.isNotBlank() }
                                    )
                                },
                                hint = strings.settingsAdditionalJvmHint
                            )
                        }
                    }
                }
            }
        }

        // Группа 2 — Интерфейс
        SettingsGroup(
            title = strings.settingsUiGroup
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Interface toggles change only the ui draft without previewUi. They are saved by
                // the debounce because ui is a key.
                SettingsCompactToggleRow(
                    label = strings.animations,
                    hint = strings.animationsHint,
                    enabled = ui.animationsEnabled,
                    onToggle = { ui = ui.copy(animationsEnabled = it) }
                )
                SettingsGroupDivider()
                Text(
                    text = strings.language,
                    color = hfMuted(),
                    style = MaterialTheme.typography.labelMedium
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One equal-width chip per AppLocale entry. A chip is selected when its tag
                    // equals ui.locale.
                    AppLocale.entries.forEach { locale ->
                        HfFilterChip(
                            locale.label,
                            ui.locale == locale.tag,
                            { ui = ui.copy(locale = locale.tag) },
                            Modifier.weight(1f)
                        )
                    }
                }
            }
        }

        // Группа 3 — Фон
        SettingsGroup(
            title = strings.backgroundGroup
        ) {
            // Background changes go through applyUiDraft, so the preview is immediate and the save
            // is debounced.
            SettingsBackgroundSection(
                ui.background,
                { applyUiDraft(ui.copy(background = it)) },
                strings
            )
        }

        // Группа 4 — Liquid glass
        SettingsGroup(
            title = strings.liquidGlassGroup
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 2.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // This toggle saves at once instead of waiting for the debounce.
                SettingsCompactToggleRow(
                    label = strings.liquidGlass,
                    hint = strings.liquidGlassHint,
                    enabled = ui.liquidGlassMode,
                    onToggle = { applyUiDraftAndPersist(ui.copy(liquidGlassMode = it)) }
                )
                if (ui.liquidGlassMode) {
                    SettingsGroupDivider()
                    // Receives the current ui and a reference to applyUiDraft, so every glass edit
                    // is previewed before it is saved.
                    SettingsLiquidGlassSection(ui, ::applyUiDraft, strings)
                }
            }
        }

        // Группа 5 — Доступность
        SettingsGroup(
            title = strings.accessibilityTitle
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // With 5 steps over 0.85 to 1.45, the scale moves in 0.1 increments: 0.85, 0.95,
                // and so on up to 1.45. The label shows the scale times 100 as an integer
                // percentage.
                SettingsCompactSliderRow(
                    label = strings.contentFontScale,
                    value = "${(ui.contentFontScale * 100f).toInt()}%",
                    slider = ui.contentFontScale.coerceIn(0.85f, 1.45f),
                    onChange = { ui = ui.copy(contentFontScale = it) },
                    range = 0.85f..1.45f,
                    steps = 5
                )
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.highContrast,
                    hint = strings.highContrastHint,
                    enabled = ui.highContrast,
                    onToggle = { ui = ui.copy(highContrast = it) }
                )
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.reduceMotion,
                    hint = strings.reduceMotionHint,
                    enabled = ui.reduceMotion,
                    onToggle = { ui = ui.copy(reduceMotion = it) }
                )
                // Hidden while liquid glass mode is on, and its stored value is left unchanged.
                if (!ui.liquidGlassMode) {
                    SettingsGroupDivider()
                    SettingsCompactToggleRow(
                        label = strings.transparentChrome,
                        hint = strings.transparentChromeHint,
                        enabled = ui.transparentChrome,
                        onToggle = { ui = ui.copy(transparentChrome = it) }
                    )
                }
                SettingsGroupDivider()
                SettingsCompactToggleRow(
                    label = strings.avoidLinuxTiling,
                    hint = strings.avoidLinuxTilingHint,
                    enabled = ui.avoidLinuxTiling,
                    onToggle = { ui = ui.copy(avoidLinuxTiling = it) }
                )
            }
        }

        // Группа 6 — Java-версии и папки
        SettingsGroup(
            title = strings.settingsJavaVersionsGroup
        ) {
            // Receives the current paths, their defaults, setters and reset lambdas. The reset
            // lambdas store the default string, which buildDraftConfig saves as null.
            SettingsJavaVersionsSection(
                service,
                strings,
                javaInstall,
                defaultJava,
                { javaInstall = it },
                { javaInstall = defaultJava },
                meta,
                defaultMeta,
                { meta = it },
                { meta = defaultMeta }
            )
        }

        // Группа 7 — Скачивания и диагностика
        SettingsGroup(
            title = strings.settingsDownloadsGroup
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The range 1 to 16 with 14 steps gives whole numbers only; rounding keeps a float
                // just under a tick on that tick.
                SettingsCompactSliderRow(
                    label = strings.settingsParallelism,
                    value = parallelism.toInt().toString(),
                    slider = parallelism,
                    onChange = { parallelism = it.roundToInt().toFloat() },
                    range = 1f..16f,
                    steps = 14,
                    onChangeFinished = { persistSettings() }
                )
                SettingsGroupDivider()
                // The range 0 to 100 with 19 steps gives multiples of 5 Mbps; 0 is shown as
                // unlimited.
                SettingsCompactSliderRow(
                    label = strings.settingsBandwidthTitle,
                    value = if (bandwidth <= 0f) strings.settingsBandwidthUnlimited else strings.settingsBandwidthLimit(bandwidth.toInt()),
                    slider = bandwidth,
                    onChange = { bandwidth = it.roundToInt().toFloat() },
                    range = 0f..100f,
                    steps = 19,
                    onChangeFinished = { persistSettings() }
                )
                SettingsGroupDivider()
                // Opens the logs directory reported by the service.
                SettingsActionRow(strings.settingsOpenLogs) { FileOpener.open(service.logsDirectoryPath()) }
                SettingsGroupDivider()
                // After one copy, the label stays on the copied text until this screen leaves
                // composition, because the flag is never cleared.
                SettingsActionRow(if (diagnosticsCopied) strings.diagnosticsCopied else strings.copyDiagnostics) {
                    DiagnosticsClipboard.copy(service.buildDiagnosticsReport())
                    diagnosticsCopied = true
                }
            }
        }

        // Fixed footer text that is not taken from config or from the localized strings.
        Text(
            text = "Horizon Frontier Launcher v2.5.3",
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            color = hfMuted().copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Maps each preset tier to its localized label. The when has no else branch, so adding a
 * PresetTier value requires adding a branch here.
 */
private fun PresetTier.label(strings: AppStrings): String = when (this) {
    PresetTier.MINIMAL -> strings.presetTierMinimal
    PresetTier.BALANCED -> strings.presetTierBalanced
    PresetTier.PERFORMANCE -> strings.presetTierPerformance
    PresetTier.MAX -> strings.presetTierMax
}
