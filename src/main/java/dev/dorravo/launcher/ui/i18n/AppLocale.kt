/*
 * Lists the two UI languages and maps a stored tag back to its entry, so that any tag that matches
 * no entry becomes RU.
 */
package dev.dorravo.launcher.ui.i18n

/** UI language: [tag] is the value kept in UiConfig.locale, [label] the name on its chip. */
enum class AppLocale(val tag: String, val label: String) {
    RU("ru", "Русский"),
    EN("en", "English"),
    ;

    companion object {
        /** An unknown tag gives RU, the same default as LocalStrings. */
        fun fromTag(tag: String): AppLocale = entries.firstOrNull { it.tag == tag } ?: RU
    }
}
