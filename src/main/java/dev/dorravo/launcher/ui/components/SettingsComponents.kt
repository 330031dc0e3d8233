/*
 * Building blocks for the Settings page: rows for toggles, sliders, actions and foldable headers,
 * plus sections that edit the RAM preset, the window background, the glass effect and a launcher
 * update confirmation. The sections are stateless. Each change copies the config with one field
 * replaced and passes it to onChange, and the caller has to store it and pass it back for the UI
 * to move. PercentSlider and BlurSlider are thin wrappers over SettingsCompactSliderRow, and
 * pickImage opens a native AWT file dialog.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.config.BackgroundConfig
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.system.LaunchPreset
import dev.dorravo.launcher.system.SystemProfiles
import dev.dorravo.launcher.ui.i18n.AppStrings
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.update.LauncherUpdateInfo

import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import kotlin.math.roundToInt

/** The title of the Settings page with a line about this machine under it. */
@Composable
fun SettingsPageHeader(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
        Text(subtitle, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/** A titled card holding one group of settings. */
@Composable
fun SettingsGroup(title: String, content: @Composable () -> Unit) {
    // The title sits outside the card and only the content goes inside the GlassCard.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(title, color = HfColors.text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        GlassCard(modifier = Modifier.fillMaxWidth()) { content() }
    }
}

/**
 * A thin rule between the rows of one group, in the border colour at half alpha.
 */
@Composable
fun SettingsGroupDivider() {
    HorizontalDivider(modifier = Modifier.padding(vertical = 2.dp), color = HfColors.border.copy(alpha = 0.5f))
}

/** A setting that is on or off, with an optional [hint] under its label. */
@Composable
fun SettingsCompactToggleRow(
    label: String,
    hint: String? = null,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
            hint?.let { Text(it, color = HfColors.muted, style = MaterialTheme.typography.bodySmall) }
        }
        // The switch only reports the new state; it flips on screen only once the caller passes
        // the new enabled value back.
        Switch(checked = enabled, onCheckedChange = onToggle)
    }
}

/** A slider at [slider] in [range], with its label and the shown [value] above it. */
@Composable
fun SettingsCompactSliderRow(
    label: String,
    value: String,
    slider: Float,
    onChange: (Float) -> Unit,
    range: ClosedFloatingPointRange<Float>,
    steps: Int,
    onChangeFinished: (() -> Unit)? = null,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
            Text(value, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
        }
        // steps is 0 for continuous movement. onValueChange fires on every move, while
        // onChangeFinished, when given, fires once at the end of a drag.
        Slider(
            value = slider,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            valueRange = range,
            steps = steps,
            onValueChangeFinished = onChangeFinished,
        )
    }
}

/** A header that folds the section below it in and out. */
@Composable
fun SettingsExpandableHeader(label: String, expanded: Boolean, onToggle: () -> Unit) {
    // The whole row is the click target; the arrow points up while expanded and down while folded.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
        Icon(
            if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            tint = HfColors.muted,
        )
    }
}

/** A row that runs [onClick] when clicked. */
@Composable
fun SettingsActionRow(label: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = HfColors.muted)
    }
}

/**
 * A text field for JVM arguments. The caller keeps the arguments split on spaces, so the typed
 * text, spaces included, is shown for as long as it still splits into [value].
 */
@Composable
fun SettingsArgsField(label: String, value: String, onChange: (String) -> Unit, hint: String) {
    // The remembered text has no key, so a new value from the caller appears only through the
    // check below.
    var text by remember { mutableStateOf(value) }
    // The typed text is shown only while its split, blank-dropped, space-joined form equals value.
    // For example, with value "-Xmx4G -Xms2G", typing "-Xmx4G  -Xms2G " normalizes to the same
    // string and stays as typed. If the caller changes value on its own, for example when a preset
    // is applied, the text no longer matches and value is shown instead.
    val shown = if (text.split(" ").filter { it.isNotBlank() }.joinToString(" ") == value) text else value
    OutlinedTextField(
        value = shown,
        onValueChange = {
            text = it
            onChange(it)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        supportingText = { Text(hint) },
        singleLine = true,
    )
}

/** The RAM preset chips; AUTO is labelled with the range it picks on this machine. */
@Composable
fun SettingsPresetChips(selected: LaunchPreset, onSelect: (LaunchPreset) -> Unit) {
    val s = appStrings()
    // The machine profile is read once when the chips enter composition, from the cache if present
    // and otherwise by detecting it.
    val profile = remember { SystemProfiles.cached() ?: SystemProfiles.detect() }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        LaunchPreset.entries.forEach { preset ->
            val label = when (preset) {
                // Only AUTO's label depends on this machine, showing the min and max from
                // presetRamRange. The when covers every LaunchPreset entry, so a new preset needs
                // a label here before it compiles.
                LaunchPreset.AUTO -> LaunchSettings.presetRamRange(preset, profile).let { (min, max) -> s.settingsRamAuto(min, max) }
                LaunchPreset.MINIMAL -> s.presetTierMinimal
                LaunchPreset.BALANCED -> s.presetTierBalanced
                LaunchPreset.PERFORMANCE -> s.presetTierPerformance
                LaunchPreset.MAX -> s.presetTierMax
            }
            // The chip is selected when its preset equals selected; clicking one only reports it,
            // and the caller updates selected.
            HfFilterChip(label, preset == selected, { onSelect(preset) })
        }
    }
}

/**
 * Edits the window background: a gradient preset with its intensity, or a picked image with its
 * blur, dim and saturation.
 */
@Composable
fun SettingsBackgroundSection(
    background: BackgroundConfig,
    onChange: (BackgroundConfig) -> Unit,
    strings: AppStrings,
) {
    // Any mode other than "image" is treated as a gradient, including an unknown value.
    val image = background.mode == "image"
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SectionLabel(strings.backgroundMode)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Switching mode copies only the mode, so the image path and the gradient settings
            // survive a switch back and forth.
            HfFilterChip(strings.backgroundModeGradient, !image, { onChange(background.copy(mode = "gradient")) })
            HfFilterChip(strings.backgroundModeImage, image, { onChange(background.copy(mode = "image")) })
        }
        if (image) {
            SectionLabel(strings.backgroundWallpaper)
            Text(
                background.imagePath?.let { File(it).name } ?: strings.backgroundNoImage,
                color = HfColors.text,
                style = MaterialTheme.typography.bodySmall,
            )
            // pickImage blocks until the dialog closes; a cancel returns null and leaves the
            // config unchanged.
            GhostButton(strings.backgroundPickImage, onClick = {
                pickImage(strings.backgroundPickImage)?.let { onChange(background.copy(imagePath = it)) }
            })
            // Blur is shown as a whole number, and the slider position is clamped to 0 to 40.
            BlurSlider(strings.backgroundImageBlur, background.imageBlur) { onChange(background.copy(imageBlur = it)) }
            // Dim uses the default 0 to 1 range and is shown rounded, so 0.456 reads 46%.
            PercentSlider(strings.backgroundImageDim, background.imageDim) { onChange(background.copy(imageDim = it)) }
            // Saturation spans 0 to 2, so 1.0 sits mid-track as 100% and 1.5 reads 150%.
            PercentSlider(strings.backgroundImageSaturation, background.imageSaturation, 0f..2f) {
                onChange(background.copy(imageSaturation = it))
            }
        } else {
            SectionLabel(strings.backgroundGradientPreset)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The ids are what is stored in BackgroundConfig.preset and the labels are
                // localized. A stored id not in this list leaves every chip unselected.
                listOf(
                    "aurora" to strings.backgroundPresetAurora,
                    "ocean" to strings.backgroundPresetOcean,
                    "sunset" to strings.backgroundPresetSunset,
                    "midnight" to strings.backgroundPresetMidnight,
                ).forEach { (id, label) ->
                    HfFilterChip(label, background.preset == id, { onChange(background.copy(preset = id)) })
                }
            }
            PercentSlider(strings.backgroundGradientIntensity, background.intensity) { onChange(background.copy(intensity = it)) }
        }
    }
}

/** The liquid glass sliders: blur in dp, the other values in percent. */
@Composable
fun SettingsLiquidGlassSection(ui: UiConfig, onChange: (UiConfig) -> Unit, strings: AppStrings) {
    // Every slider rebuilds both levels: a copy of glassEffect with one field changed, inside a
    // copy of ui.
    val glass = ui.glassEffect
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        SectionLabel(strings.glassEffectGroup)
        BlurSlider(strings.glassBlur, glass.blur) { onChange(ui.copy(glassEffect = glass.copy(blur = it))) }
        PercentSlider(strings.glassRefraction, glass.refraction) { onChange(ui.copy(glassEffect = glass.copy(refraction = it))) }
        PercentSlider(strings.glassOpacity, glass.opacity) { onChange(ui.copy(glassEffect = glass.copy(opacity = it))) }
        PercentSlider(strings.glassHighlight, glass.highlight) { onChange(ui.copy(glassEffect = glass.copy(highlight = it))) }
        PercentSlider(strings.glassTint, glass.tint) { onChange(ui.copy(glassEffect = glass.copy(tint = it))) }
    }
}

/** Asks before the launcher restarts into [info]'s version; both buttons wait while [applying]. */
@Composable
fun LauncherUpdateConfirmCard(
    info: LauncherUpdateInfo,
    applying: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val s = appStrings()
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(s.launcherUpdateConfirmTitle(info.remoteVersion), color = HfColors.gold, style = MaterialTheme.typography.titleSmall)
            Text(s.launcherUpdateConfirmBody, color = HfColors.text, style = MaterialTheme.typography.bodySmall)
            Text(s.launcherUpdateCurrentVersion(info.currentVersion), color = HfColors.muted, style = MaterialTheme.typography.labelSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // While applying, both buttons are disabled so the update cannot be started twice
                // or dismissed halfway, and confirm shows its busy state.
                GlowButton(s.restartAndUpdate, onClick = onConfirm, enabled = !applying, busy = applying, icon = HfIcons.upgrade)
                GhostButton(s.cancelAction, onClick = onDismiss, enabled = !applying)
            }
        }
    }
}

/**
 * A small muted caption placed above a group of controls inside a section.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(text, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
}

/** A slider over [range] whose value is shown in percent. */
@Composable
private fun PercentSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float> = 0f..1f,
    onChange: (Float) -> Unit,
) = SettingsCompactSliderRow(
    label = label,
    value = "${(value * 100).roundToInt()}%",
    slider = value.coerceIn(range),
    onChange = onChange,
    range = range,
    steps = 0,
)

/** A blur radius in dp, 0 to 40. */
@Composable
private fun BlurSlider(label: String, value: Float, onChange: (Float) -> Unit) = SettingsCompactSliderRow(
    label = label,
    value = value.roundToInt().toString(),
    slider = value.coerceIn(0f, 40f),
    onChange = onChange,
    range = 0f..40f,
    steps = 0,
)

/** Asks for an image file; null when the player cancels. */
private fun pickImage(title: String): String? {
    // The owner frame is null and LOAD mode asks for an existing file. AWT file dialogs are modal,
    // so setting isVisible blocks until the player closes the dialog.
    val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
    dialog.isVisible = true
    // file is null after a cancel. Otherwise the chosen name is joined to the chosen directory,
    // giving the full path that gets stored.
    return dialog.file?.let { File(dialog.directory, it).path }
}
