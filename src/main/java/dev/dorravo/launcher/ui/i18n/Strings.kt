/*
 * Picks one of two language objects for an AppLocale and supplies it to Compose. ProvideAppLocale
 * places it in LocalStrings for its content, and appStrings reads it back from inside that
 * content.
 */
package dev.dorravo.launcher.ui.i18n

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The when has no else branch, so adding an AppLocale value will not compile until it gets a
 * branch here.
 */
fun stringsFor(locale: AppLocale): AppStrings = when (locale) {
    AppLocale.RU -> stringsRu
    AppLocale.EN -> stringsEn
}

/**
 * Matching is exact and case-sensitive, and any unlisted value falls to the last label;
 * sourceLabelEn mirrors the same keys.
 */
internal fun sourceLabel(source: String): String = when (source) {
    "managed" -> "установлена лаунчером"
    "configured" -> "указана вручную"
    "modrinth" -> "Modrinth App"
    else -> "найдена на ПК"
}

internal fun sourceLabelEn(source: String): String = when (source) {
    "managed" -> "installed by launcher"
    "configured" -> "manual path"
    "modrinth" -> "Modrinth App"
    else -> "found on system"
}

/**
 * Reads with no provider above them fall back to stringsRu. Because the local is static, providing
 * a new value recomposes the whole provided subtree.
 */
val LocalStrings: ProvidableCompositionLocal<AppStrings> = staticCompositionLocalOf<AppStrings> { stringsRu }

@Composable
fun ProvideAppLocale(locale: AppLocale, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalStrings provides stringsFor(locale), content = content)
}

@Composable
fun appStrings(): AppStrings = LocalStrings.current
