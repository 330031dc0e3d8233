/*
 * Fixed colour constants used by the theme and screens. hfMuted reads LocalHighContrast, so it
 * must be called inside HfTheme's provider to see the user's setting.
 */
package dev.dorravo.launcher.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The launcher's dark palette. */
object HfColors {
    val background = Color(0xFF080C14)
    val card = Color(0xFF111827)
    val cardHover = Color(0x14FFFFFF)
    val border = Color(0x29FFFFFF)
    /**
     * Replaces border under high contrast, both in the theme outline and in glass surface borders.
     */
    val borderStrong = Color(0x99FFFFFF)
    val text = Color(0xFFE8EEF6)
    val muted = Color(0xFF98A4B6)
    val mutedStrong = Color(0xFFC9D2DE)
    val mint = Color(0xFF6EE7B7)
    val auroraTeal = Color(0xFF2DD4BF)
    val gold = Color(0xFFF5C451)
    val danger = Color(0xFFF87171)
    /** Text on mint and teal fills. */
    val onAccent = Color(0xFF06241C)
}

/** Muted text colour; brighter under high contrast. */
@Composable
fun hfMuted(): Color = if (LocalHighContrast.current) HfColors.mutedStrong else HfColors.muted
