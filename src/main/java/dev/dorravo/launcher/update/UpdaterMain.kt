/*
 * Runs the separate updater process. It points the pending-update store at the marker path, reads
 * the record and hands it to LauncherUpdateApplier, then turns the outcome into exit code 0 or 1.
 */
package dev.dorravo.launcher.update

import kotlin.system.exitProcess

/**
 * The updater process: `--marker <path>` names the pending-update record, which it applies once the
 * launcher has quit; exits 1, keeping the record, when there is none or applying it fails.
 */
fun main(args: Array<String>) {
    // For args "--marker /tmp/u.json", index 0 gives the path at index 1. A trailing "--marker"
    // with no value yields null, and the property stays unset.
    val marker = args.indexOf("--marker").takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    // Set before the first read, so the store reads and later clears this same file.
    if (marker != null) System.setProperty("hf.pendingUpdatePath", marker)
    val pending = PendingUpdateStore.read()
    if (pending == null) {
        System.err.println("No pending update at ${PendingUpdateStore.path()}")
        exitProcess(1)
    }
    try {
        LauncherUpdateApplier.apply(pending)
    } catch (_: OpenPackageApplied) {
        // The package was handed to the system, which finishes the update.
    } catch (e: Exception) {
        System.err.println("Update ${pending.remoteVersion} failed")
        e.printStackTrace()
        exitProcess(1)
    }
    exitProcess(0)
}
