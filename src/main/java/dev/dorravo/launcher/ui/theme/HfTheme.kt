/*
 * Builds the launcher's Material 3 dark theme and its glass look. HfTheme derives a GlassStyle
 * from the UI config and the decoded background image and passes it down through LocalGlassStyle,
 * along with the high-contrast flag and a font-scaled density. It paints the background once
 * behind all content and records in a shared GlassBackdrop where that background sits in the
 * window. glassSurface reads the style. In liquid glass mode it repaints the same background,
 * shifted to its own window position and blurred, so each surface appears to frost what lies
 * behind it. Otherwise it paints only fill, highlight and border.
 */
package dev.dorravo.launcher.ui.theme

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.skiaPaint
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import dev.dorravo.launcher.config.BackgroundConfig
import dev.dorravo.launcher.config.UiConfig
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageFilter

/** Where the theme's background lies in the window, so a glass surface can draw the part behind it. */
class GlassBackdrop {
    /**
     * Both fields are snapshot state. Surfaces that read them while drawing are redrawn when the
     * theme's box moves or resizes.
     */
    var origin by mutableStateOf(Offset.Zero)
    var size by mutableStateOf(Size.Zero)
}

/** How glass surfaces look under the UI settings; [backdrop] is set in liquid glass mode only. */
@Immutable
class GlassStyle(
    val fill: Color,
    val border: Color,
    val highlight: Float,
    val highlightReach: Float,
    val blur: Dp,
    val background: BackgroundConfig,
    val image: ImageBitmap?,
    val backdrop: GlassBackdrop?,
)

/**
 * The default applies outside HfTheme. It has no backdrop, so surfaces there never paint the
 * background behind them.
 */
val LocalGlassStyle = staticCompositionLocalOf { glassStyle(UiConfig(), null, null) }
val LocalHighContrast = staticCompositionLocalOf { false }

/**
 * Motion is on only when animations are enabled and reduce-motion is off.
 */
fun motionEnabled(ui: UiConfig): Boolean = ui.animationsEnabled && !ui.reduceMotion

/** The tab transition length; 0 when motion is off. */
fun tabTransitionMs(ui: UiConfig): Int = if (motionEnabled(ui)) ui.transitionDurationMs.coerceAtLeast(0) else 0

/**
 * Material 3 dark theme over the background [config] describes. Glass settings reach surfaces
 * through [LocalGlassStyle]; [UiConfig.contentFontScale] scales all text.
 */
@Composable
fun HfTheme(config: UiConfig, content: @Composable () -> Unit) {
    // High contrast switches text to white and brightens the muted text and outline colours used
    // below.
    val high = config.highContrast
    val text = if (high) Color.White else HfColors.text
    val colors = darkColorScheme(
        primary = HfColors.mint,
        onPrimary = HfColors.onAccent,
        secondary = HfColors.auroraTeal,
        onSecondary = HfColors.onAccent,
        tertiary = HfColors.gold,
        background = HfColors.background,
        onBackground = text,
        surface = HfColors.card,
        onSurface = text,
        surfaceVariant = HfColors.card,
        onSurfaceVariant = if (high) HfColors.mutedStrong else HfColors.muted,
        outline = if (high) HfColors.borderStrong else HfColors.border,
        error = HfColors.danger,
    )
    // Null until the image is decoded, and whenever the background is not in image mode. In those
    // cases the gradient preset is drawn.
    val image = backgroundImage(config.background)
    // One instance for the theme's lifetime. glassStyle is rebuilt on config changes but keeps
    // pointing at it.
    val backdrop = remember { GlassBackdrop() }
    val glass = remember(config, image) { glassStyle(config, image, backdrop) }
    val density = LocalDensity.current
    MaterialTheme(colorScheme = colors) {
        // Only fontScale is multiplied, so sp text scales while dp sizes stay the same. For
        // example, fontScale 1.0 with contentFontScale 1.25 draws 16.sp text as 20.sp would be
        // drawn.
        CompositionLocalProvider(
            LocalContentColor provides text,
            LocalHighContrast provides high,
            LocalGlassStyle provides glass,
            LocalDensity provides Density(density.density, density.fontScale * config.contentFontScale),
        ) {
            Box(
                Modifier.fillMaxSize().onGloballyPositioned {
                    // These window coordinates let glassSurface shift the background so it lines
                    // up under each surface.
                    backdrop.origin = it.positionInWindow()
                    backdrop.size = it.size.toSize()
                },
            ) {
                // The image blur applies only with an image; a gradient background is never
                // blurred here.
                val imageBlur = if (image != null) config.background.imageBlur.coerceAtLeast(0f).dp else 0.dp
                // As the first child filling the box, the background draws beneath content(). Its
                // size is this layer's own draw size.
                Box(Modifier.matchParentSize().blur(imageBlur).drawBehind { drawHfBackground(config.background, image, size) })
                content()
            }
        }
    }
}

/**
 * A glass surface in [shape]: in liquid glass mode the blurred background behind it, then the
 * fill, the top highlight and the border ([border] overrides the theme's).
 */
@Composable
fun Modifier.glassSurface(shape: Shape, border: Color? = null): Modifier {
    val style = LocalGlassStyle.current
    val backdrop = style.backdrop
    // The surface's own window position; it is recorded only while a backdrop is present.
    var origin by remember { mutableStateOf(Offset.Zero) }
    return this
        .then(if (backdrop != null) Modifier.onGloballyPositioned { origin = it.positionInWindow() } else Modifier)
        .clip(shape)
        .drawBehind {
            // saveLayer gives the repainted background its own layer. The blur filter on the paint
            // is applied when restore composites that layer. The earlier clip keeps the result
            // inside the shape.
            if (backdrop != null) {
                val imageBlur = if (style.image != null) style.background.imageBlur.coerceAtLeast(0f).dp else 0.dp
                // The theme already blurs the image by imageBlur, so the surface adds it to its
                // own blur to match. For example, blur 20dp and imageBlur 0 at density 1 give
                // sigma 10. A total of 0 sets no filter.
                val sigma = (style.blur + imageBlur).toPx() / 2f
                val paint = Paint()
                if (sigma > 0f) paint.skiaPaint.imageFilter = ImageFilter.makeBlur(sigma, sigma, FilterTileMode.CLAMP)
                drawIntoCanvas { canvas ->
                    canvas.saveLayer(size.toRect(), paint)
                    // The shift is the backdrop's origin minus the surface's origin. With the
                    // backdrop at (0, 0) and the surface at (100, 40), the offset is (-100, -40),
                    // so the surface shows the background region starting at (100, 40).
                    translate(backdrop.origin.x - origin.x, backdrop.origin.y - origin.y) {
                        drawHfBackground(style.background, style.image, backdrop.size)
                    }
                    canvas.restore()
                }
            }
            // The fill is drawn over the backdrop; its alpha decides how much backdrop shows
            // through.
            drawRect(style.fill)
            // Highlight is 0 outside liquid mode, so only liquid surfaces get the top gradient.
            if (style.highlight > 0f) {
                drawRect(
                    Brush.verticalGradient(
                        listOf(Color.White.copy(alpha = 0.22f * style.highlight), Color.Transparent),
                        endY = size.height * style.highlightReach,
                    ),
                )
            }
        }
        .border(1.dp, border ?: style.border, shape)
}

/**
 * Every effect value is clamped before use, so out-of-range config cannot produce invalid alphas
 * or negative sizes.
 */
private fun glassStyle(ui: UiConfig, image: ImageBitmap?, backdrop: GlassBackdrop?): GlassStyle {
    val effect = ui.glassEffect
    val liquid = ui.liquidGlassMode
    val highlight = if (liquid) effect.highlight.coerceIn(0f, 1f) else 0f
    // Outside liquid mode the fill is fixed at 0.88 alpha. High contrast raises any opacity below
    // 0.9 to 0.9.
    val opacity = if (liquid) effect.opacity.coerceIn(0f, 1f) else 0.88f
    // Tint mixes toward teal at half weight at most. For example, tint 1 gives a colour halfway
    // between card and teal.
    val tinted = if (liquid) lerp(HfColors.card, HfColors.auroraTeal, effect.tint.coerceIn(0f, 1f) * 0.5f) else HfColors.card
    return GlassStyle(
        fill = tinted.copy(alpha = if (ui.highContrast) max(opacity, 0.9f) else opacity),
        border = when {
            ui.highContrast -> HfColors.borderStrong
            liquid -> Color.White.copy(alpha = 0.10f + 0.30f * highlight)
            else -> HfColors.border
        },
        highlight = highlight,
        highlightReach = 0.2f + 0.6f * effect.refraction.coerceIn(0f, 1f),
        blur = effect.blur.coerceAtLeast(0f).dp,
        background = ui.background,
        image = image,
        backdrop = backdrop.takeIf { liquid },
    )
}

/** The picked image of an "image" background, or null (no image, or it can't be read). */
@Composable
private fun backgroundImage(background: BackgroundConfig): ImageBitmap? {
    // The path is kept only in image mode with a non-blank value; otherwise it is null and no file
    // is read.
    val path = background.imagePath?.takeIf { background.mode == "image" && it.isNotBlank() }
    // Keyed on the path, so a new path starts a new decode. The file is read and decoded on the IO
    // dispatcher, and any read or decode failure yields null instead of throwing.
    return produceState<ImageBitmap?>(null, path) {
        value = path?.let {
            withContext(Dispatchers.IO) {
                runCatching { Image.makeFromEncoded(File(it).readBytes()).toComposeImageBitmap() }.getOrNull()
            }
        }
    }.value
}

private class GradientPreset(val base: Color, val glows: List<Pair<Color, Offset>>)

/**
 * Glow offsets are fractions of the area, and values past 1 place a glow centre outside it. For
 * example, y 1.1 on a 1000px-tall area puts the centre at 1100px, below the bottom edge.
 */
private val presets = mapOf(
    "aurora" to GradientPreset(
        Color(0xFF060A12),
        listOf(Color(0xFF2DD4BF) to Offset(0.15f, 0.1f), Color(0xFF7C3AED) to Offset(0.9f, 0.25f), Color(0xFF34D399) to Offset(0.5f, 1.1f)),
    ),
    "ocean" to GradientPreset(
        Color(0xFF050E1C),
        listOf(Color(0xFF0EA5E9) to Offset(0.1f, 0.2f), Color(0xFF1D4ED8) to Offset(0.85f, 0.1f), Color(0xFF22D3EE) to Offset(0.6f, 1.1f)),
    ),
    "sunset" to GradientPreset(
        Color(0xFF12080F),
        listOf(Color(0xFFF97316) to Offset(0.1f, 1.0f), Color(0xFFDB2777) to Offset(0.8f, 0.8f), Color(0xFF7C3AED) to Offset(0.6f, 0.0f)),
    ),
    "midnight" to GradientPreset(
        Color(0xFF04050A),
        listOf(Color(0xFF1E3A8A) to Offset(0.2f, 0.0f), Color(0xFF312E81) to Offset(0.9f, 0.9f), Color(0xFF0F766E) to Offset(0.0f, 1.0f)),
    ),
)

/** Paints the background over [area]: the image (cropped, saturated, dimmed) or the gradient preset. */
private fun DrawScope.drawHfBackground(background: BackgroundConfig, image: ImageBitmap?, area: Size) {
    /**
     * Nothing is drawn for an empty area, such as glassSurface passing backdrop.size before the
     * theme's first layout has set it.
     */
    if (area.minDimension <= 0f) return
    if (image != null) {
        // The larger ratio makes the image cover the area, cropped evenly on the overflowing side.
        // A 1000x1000 image on 1920x1080 scales by 1.92 to 1920x1920 and is offset by -420
        // vertically.
        val scale = max(area.width / image.width, area.height / image.height)
        val width = image.width * scale
        val height = image.height * scale
        drawImage(
            image,
            dstOffset = IntOffset(((area.width - width) / 2).roundToInt(), ((area.height - height) / 2).roundToInt()),
            dstSize = IntSize(width.roundToInt(), height.roundToInt()),
            colorFilter = ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(background.imageSaturation.coerceAtLeast(0f)) }),
        )
        // The dim is a black overlay drawn over the image, with alpha equal to imageDim clamped to
        // 0..1.
        drawRect(Color.Black.copy(alpha = background.imageDim.coerceIn(0f, 1f)), size = area)
        return
    }
    /**
     * An unknown preset name falls back to aurora.
     */
    val preset = presets[background.preset] ?: presets.getValue("aurora")
    drawRect(preset.base, size = area)
    /**
     * For example, intensity 1 gives glow alpha 0.6, and intensity 0 leaves only the base colour.
     */
    val alpha = 0.6f * background.intensity.coerceIn(0f, 1f)
    /**
     * With a 1920-wide area the radius is 1440, so each glow reaches across most of the area from
     * its centre.
     */
    val radius = max(area.width, area.height) * 0.75f
    for ((color, at) in preset.glows) {
        drawRect(
            Brush.radialGradient(listOf(color.copy(alpha = alpha), Color.Transparent), Offset(area.width * at.x, area.height * at.y), radius),
            size = area,
        )
    }
}
