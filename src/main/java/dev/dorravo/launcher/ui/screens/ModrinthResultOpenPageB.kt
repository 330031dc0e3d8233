/*
 * Each time it is invoked, this callable passes the stored hit's page URL to UrlOpener.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.system.UrlOpener
import dev.dorravo.launcher.modrinth.ModrinthProjectHit

class ModrinthResultOpenPageB(private val hit: ModrinthProjectHit) : (() -> Unit) {
    override fun invoke() {
        UrlOpener.open(hit.pageUrl)
    }
}
