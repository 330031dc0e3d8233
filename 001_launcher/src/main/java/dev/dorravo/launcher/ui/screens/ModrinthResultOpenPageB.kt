package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.h.Browser
import dev.dorravo.launcher.modrinth.ModrinthProjectHit

/**
 * Same behaviour as ModrinthResultOpenPageA: opens the hit's page URL.
 */
class ModrinthResultOpenPageB(private val hit: ModrinthProjectHit) : (() -> Unit) {
    override fun invoke() {
        Browser.openUrl(hit.pageUrl)
    }
}
