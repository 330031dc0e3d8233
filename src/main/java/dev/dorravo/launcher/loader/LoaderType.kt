/*
 * Names an instance's mod loader, each with the name content APIs filter by.
 */
package dev.dorravo.launcher.loader

import kotlinx.serialization.Serializable

/** The mod loader of an instance; [id] is the name mod APIs use for it. */
@Serializable
enum class LoaderType(val id: String) {
    /**
     * Vanilla carries the name minecraft.
     */
    VANILLA("minecraft"),
    FABRIC("fabric"),
    FORGE("forge"),
    NEOFORGE("neoforge"),
}
