/*
 * Holds the player's launch choices as a serializable value and turns a preset plus the machine's
 * SystemProfile into heap bounds. effectiveRam either uses the stored ramMinMb and ramMaxMb or,
 * under AUTO, defers to presetRamRange. That function maps the preset to a tier (AUTO takes the
 * profile's detected tier), looks up that tier's fixed range and clamps both ends to maxRamMb.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.system.LaunchPreset
import dev.dorravo.launcher.system.PresetTier
import dev.dorravo.launcher.system.SystemProfile
import kotlinx.serialization.Serializable

/** NORMAL builds the JVM arguments from the preset; ADVANCED adds the player's [LaunchSettings.jvmArgs]. */
enum class LaunchMode { NORMAL, ADVANCED }

/** How the game is started: RAM bounds, JVM arguments and window behaviour. */
@Serializable
data class LaunchSettings(
    val preset: LaunchPreset = LaunchPreset.AUTO,
    val detectedTier: PresetTier? = null,
    val ramMinMb: Int = 2048,
    val ramMaxMb: Int = 4096,
    val customJvmEdited: Boolean = false,
    val fullscreen: Boolean = false,
    val keepLauncherOpen: Boolean = true,
    val autoCloseOnExit: Boolean = false,
    val backgroundPrewarm: Boolean = true,
    val mode: LaunchMode = LaunchMode.NORMAL,
    val jvmArgs: List<String> = emptyList(),
) {
    /** The RAM bounds in MB that a launch uses: the tier's range under AUTO, the stored ones otherwise. */
    fun effectiveRam(profile: SystemProfile): Pair<Int, Int> =
        if (preset == LaunchPreset.AUTO) presetRamRange(preset, profile) else ramMinMb to ramMaxMb

    companion object {
        /** The largest heap offered: the machine's RAM less 2 GB for the system, at least 2 GB. */
        fun maxRamMb(profile: SystemProfile): Float =
            ((profile.totalRamGb - 2) * 1024).coerceAtLeast(2048).toFloat()

        /** The min and max heap for [preset]; AUTO takes the detected tier's range. */
        fun presetRamRange(preset: LaunchPreset, profile: SystemProfile): Pair<Int, Int> {
            // Only AUTO depends on the machine; every other preset names its tier directly.
            val tier = when (preset) {
                LaunchPreset.AUTO -> profile.detectedTier
                LaunchPreset.MINIMAL -> PresetTier.MINIMAL
                LaunchPreset.BALANCED -> PresetTier.BALANCED
                LaunchPreset.PERFORMANCE -> PresetTier.PERFORMANCE
                LaunchPreset.MAX -> PresetTier.MAX
            }
            // Fixed ranges per tier in MB, where each max is twice its min.
            val (min, max) = when (tier) {
                PresetTier.MINIMAL -> 1024 to 2048
                PresetTier.BALANCED -> 2048 to 4096
                PresetTier.PERFORMANCE -> 3072 to 6144
                PresetTier.MAX -> 4096 to 8192
            }
            val cap = maxRamMb(profile).toInt()
            // Both ends are clamped to the same cap, so min never exceeds max. With 3 GB of RAM
            // the cap is 2048 and PERFORMANCE's 3072..6144 becomes 2048..2048. With 8 GB the cap
            // is 6144 and MAX gives 4096..6144.
            return min.coerceAtMost(cap) to max.coerceAtMost(cap)
        }
    }
}
