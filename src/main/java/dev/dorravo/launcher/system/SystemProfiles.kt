/*
 * Measures the machine's total RAM in whole gigabytes and its core count, maps them to a
 * PresetTier, and stores the result for cached(). cached() returns null until detect() has run,
 * and each later detect() call replaces the stored profile.
 */
package dev.dorravo.launcher.system

import java.lang.management.ManagementFactory
import kotlinx.serialization.Serializable

/** The RAM presets offered in settings; AUTO follows the detected tier. */
@Serializable
enum class LaunchPreset { AUTO, MINIMAL, BALANCED, PERFORMANCE, MAX }

@Serializable
enum class PresetTier { MINIMAL, BALANCED, PERFORMANCE, MAX }

data class SystemProfile(val totalRamGb: Int, val cpuCores: Int, val detectedTier: PresetTier)

/** Reads this machine's RAM and cores once and picks the tier that fits them. */
object SystemProfiles {
    @Volatile
    private var profile: SystemProfile? = null

    fun cached(): SystemProfile? = profile

    fun detect(): SystemProfile {
        val os = ManagementFactory.getOperatingSystemMXBean() as? com.sun.management.OperatingSystemMXBean
        // Falls back to the JVM's max heap when the platform bean is unavailable. Integer division
        // floors, so 15.9 GiB becomes 15, and coerceAtLeast keeps the result at 1 or more.
        val ramGb = ((os?.totalMemorySize ?: Runtime.getRuntime().maxMemory()) / (1024L * 1024 * 1024)).toInt()
            .coerceAtLeast(1)
        val cores = Runtime.getRuntime().availableProcessors()
        // Both RAM and cores must pass for the upper tiers, so 32 GB with 6 cores gives
        // PERFORMANCE, not MAX.
        val tier = when {
            ramGb >= 24 && cores >= 8 -> PresetTier.MAX
            ramGb >= 12 && cores >= 4 -> PresetTier.PERFORMANCE
            ramGb >= 6 -> PresetTier.BALANCED
            else -> PresetTier.MINIMAL
        }
        return SystemProfile(ramGb, cores, tier).also { profile = it }
    }
}
