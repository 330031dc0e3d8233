/*
 * A callable object that opens the hit's page URL through UrlOpener each time it is invoked.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.system.UrlOpener
import dev.dorravo.launcher.modrinth.ModrinthProjectHit

class ModrinthResultOpenPageA(private val hit: ModrinthProjectHit) : (() -> Unit) {
    override fun invoke() {
        UrlOpener.open(hit.pageUrl)
    }
}
