/*
 * Checks each locale's string table: formatters must put arguments in the order callers pass them,
 * the Russian dependency count must choose the right plural form, and fromTag must map every tag
 * back to its locale.
 */
package dev.dorravo.launcher.ui.i18n

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class StringsTest {
    /** Each part must appear after the one before it, so swapped arguments fail. */
    private fun assertInOrder(text: String, vararg parts: Any) {
        // Each search starts after the previous match; for "Shown 11 of 22", "11" is found at 6,
        // the next search starts at 8 and finds "22".
        var from = 0
        for (part in parts.map { it.toString() }) {
            val at = text.indexOf(part, from)
            assertTrue(at >= 0, "\"$part\" missing or out of order in \"$text\"")
            from = at + part.length
        }
    }

    @Test
    fun everyLocalePlacesArgumentsAsCallersPassThem() {
        for (locale in AppLocale.entries) {
            val s = stringsFor(locale)
            assertInOrder(s.shownCount(11, 22), 11, 22)
            assertInOrder(s.packUpdateTitle("Pack", "v9.9"), "Pack", "v9.9")
            assertInOrder(s.skillLevel("Mining", 37), "Mining", 37)
            assertInOrder(s.authLinkBotHint("@bot", "CODE-42"), "@bot", "CODE-42")
            assertInOrder(s.settingsSystemSubtitle(16, 8, "Tier"), 16, 8, "Tier")
            assertInOrder(s.settingsRamAuto(2048, 4096), 2048, 4096)
            assertInOrder(s.settingsJavaVersionFound(21, "/opt/jdk"), 21, "/opt/jdk")
            assertInOrder(s.downloadProgressFiles(3, 40, 75), 3, 40, 75)
            assertInOrder(s.modrinthBrowsePageLabel(2, 9), 2, 9)
            assertInOrder(s.modrinthBrowsePageRange(21, 40, 345), 21, 40, 345)
            assertInOrder(s.modrinthBrowseResultsCount(20, 345), 20, 345)
            assertInOrder(s.modrinthBrowseContext("1.21.1", "Fabric"), "1.21.1", "Fabric")
            // Five billion is above Int.MAX_VALUE, so the full Long must appear in the text.
            assertInOrder(s.skillXp(5_000_000_000L), 5_000_000_000L)
        }
        // 1 and 21 take the singular form, 3 the few-form and 12 the many-form.
        assertEquals(
            listOf("Ещё 1 зависимость", "Ещё 3 зависимости", "Ещё 12 зависимостей", "Ещё 21 зависимость"),
            listOf(1, 3, 12, 21).map(stringsRu.dependenciesShowMore),
        )
    }

    @Test
    fun fromTagMapsBothTagsAndFallsBackToRussian() {
        AppLocale.entries.forEach { assertEquals(it, AppLocale.fromTag(it.tag)) }
        assertEquals(AppLocale.RU, AppLocale.fromTag("de"))
        assertEquals(AppLocale.RU, AppLocale.fromTag(""))
    }
}
