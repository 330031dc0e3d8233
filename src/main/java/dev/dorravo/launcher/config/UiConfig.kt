package dev.dorravo.launcher.config

import kotlinx.serialization.Serializable

/** Appearance and accessibility settings. [locale] holds an AppLocale tag. */
@Serializable
data class UiConfig(
    val liquidGlassMode: Boolean = false,
    val transparentChrome: Boolean = false,
    val highContrast: Boolean = false,
    val contentFontScale: Float = 1f,
    val glassEffect: GlassEffect = GlassEffect(),
    val background: BackgroundConfig = BackgroundConfig(),
    val reduceMotion: Boolean = false,
    val locale: String = "ru",
    val animationsEnabled: Boolean = true,
    val transitionDurationMs: Int = 220,
    val avoidLinuxTiling: Boolean = false,
)

/** Liquid glass surfaces; every value is 0..1 except [blur] in dp. */
@Serializable
data class GlassEffect(
    val blur: Float = 16f,
    val refraction: Float = 0.3f,
    val opacity: Float = 0.55f,
    val highlight: Float = 0.4f,
    val tint: Float = 0.2f,
)

/** [mode] is "gradient" (one of the presets aurora, ocean, sunset, midnight) or "image" ([imagePath]). */
@Serializable
data class BackgroundConfig(
    val mode: String = "gradient",
    val preset: String = "aurora",
    val intensity: Float = 0.8f,
    val imagePath: String? = null,
    val imageBlur: Float = 0f,
    val imageDim: Float = 0.35f,
    val imageSaturation: Float = 1f,
)
