/*
 * Collects per-part flags that decide whether a launch can start.
 */
package dev.dorravo.launcher.launch

/** What a launch still needs: each flag is true once that part is in place. */
data class Readiness(
    val java: Boolean = false,
    val minecraft: Boolean = false,
    val fabric: Boolean = false,
    val pack: Boolean = false,
    val prewarm: Boolean = false,
    /** True while the launcher prepares any of the parts above. */
    val preparing: Boolean = false,
) {
    /**
     * prewarm and preparing are not required, so a launch may go ahead before prewarm is done.
     */
    val ready: Boolean get() = java && minecraft && fabric && pack
}
