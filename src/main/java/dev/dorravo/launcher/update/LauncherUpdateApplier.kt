/*
 * Applies a downloaded launcher update once the old launcher process has exited, then relaunches
 * it. apply waits on the old PID and turns the stored mode string into an UpdateApplyMode. It then
 * runs an installer, hands the package to the OS opener, or replaces the install tree; the tree
 * path switches to AppImage or DMG handling when staging holds one. PendingUpdateStore is cleared
 * only after the chosen step returns, so an exception leaves the record in place.
 */
package dev.dorravo.launcher.update

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.TimeUnit
import kotlin.io.path.name

object LauncherUpdateApplier {

    /**
     * Waits for the launcher to exit, then applies downloaded update and relaunches.
     */
    fun apply(pending: PendingUpdate) {
        waitForPid(pending.launcherPid)
        Thread.sleep(800)

        // An unknown mode name makes valueOf throw, and runCatching turns that into TREE_REPLACE.
        val mode = runCatching { UpdateApplyMode.valueOf(pending.applyMode) }
            .getOrDefault(UpdateApplyMode.TREE_REPLACE)

        when (mode) {
            UpdateApplyMode.INNO_SILENT -> applyInnoSilent(pending)
            UpdateApplyMode.OPEN_PACKAGE -> {
                applyOpenPackage(pending)
                PendingUpdateStore.clear()
                // The store is cleared before throwing; relaunch and the staging cleanup below are
                // skipped, and the caller receives OpenPackageApplied instead.
                throw OpenPackageApplied()
            }
            UpdateApplyMode.TREE_REPLACE -> applyTreeReplace(pending)
        }
        // This is reached only when the apply step returned normally; any exception above skips
        // both the clear and the relaunch.
        PendingUpdateStore.clear()
        relaunch(pending)
        // A staging this updater runs from is kept until the relaunch, which starts through its runtime.
        if (pending.stagingDir.isNotBlank()) ZipTreeExtractor.deleteRecursively(Path.of(pending.stagingDir))
    }

    private fun applyInnoSilent(pending: PendingUpdate) {
        val setup = Path.of(pending.downloadedPath)
        check(Files.isRegularFile(setup)) { "Setup not found: $setup" }
        val installDir = Path.of(pending.installRoot)
        // Runs the installer with no UI, no reboot and no message boxes, closing running
        // applications and installing into installRoot's absolute path.
        val cmd = listOf(
            setup.toAbsolutePath().toString(),
            "/VERYSILENT",
            "/NORESTART",
            "/SUPPRESSMSGBOXES",
            "/CLOSEAPPLICATIONS",
            "/DIR=${installDir.toAbsolutePath()}",
        )
        val proc = ProcessBuilder(cmd).inheritIO().start()
        // Blocks with no timeout until the installer ends; a nonzero exit throws, so apply neither
        // clears the store nor relaunches.
        val exit = proc.waitFor()
        check(exit == 0) { "Inno Setup exited with code $exit" }
    }

    private fun applyOpenPackage(pending: PendingUpdate) {
        val pkg = Path.of(pending.downloadedPath)
        val os = System.getProperty("os.name").lowercase()
        // The opener is chosen from os.name: "win" is tested before "mac", and anything else uses
        // xdg-open. The empty argument after start is the window title.
        val cmd = when {
            os.contains("win") -> listOf("cmd", "/c", "start", "", pkg.toAbsolutePath().toString())
            os.contains("mac") -> listOf("open", pkg.toAbsolutePath().toString())
            else -> listOf("xdg-open", pkg.toAbsolutePath().toString())
        }
        // The opener is not awaited and its exit status is never checked.
        ProcessBuilder(cmd).start()
    }

    private fun applyTreeReplace(pending: PendingUpdate) {
        val installRoot = Path.of(pending.installRoot)
        val downloaded = Path.of(pending.downloadedPath)
        check(Files.isRegularFile(downloaded)) { "Update package not found: $downloaded" }

        // A given stagingDir is used as it is; otherwise the zip is extracted beside installRoot,
        // e.g. /opt/app at version 2.1 gives /opt/ota-staging-2.1.
        val stagingRoot = if (pending.stagingDir.isNotBlank()) {
            Path.of(pending.stagingDir)
        } else {
            val extractTarget = installRoot.parent.resolve("ota-staging-${pending.remoteVersion}")
            ZipTreeExtractor.unzip(downloaded, extractTarget)
            extractTarget
        }
        check(Files.exists(stagingRoot)) { "Staging missing: $stagingRoot" }

        // A single AppImage or DMG in staging takes precedence over copying a tree. These branches
        // return before the try, so the finally below does not run for them.
        val appImage = ZipTreeExtractor.findAppImageFile(stagingRoot)
        if (appImage != null) {
            applyAppImage(pending, appImage)
            return
        }

        val dmg = ZipTreeExtractor.findDmgFile(stagingRoot)
        if (dmg != null) {
            applyMacDmg(pending, dmg)
            return
        }

        val source = ZipTreeExtractor.findAppImageRoot(stagingRoot)
        // True when the current Java runtime lies inside staging; deleting staging then would
        // remove the runtime this process is using.
        val runsFromStaging = Path.of(System.getProperty("java.home")).toRealPath().startsWith(stagingRoot.toRealPath())

        // The old tree is moved aside, e.g. to /opt/app.ota-bak, after any backup from an earlier
        // run is removed, so it can be restored if copying fails.
        val backup = installRoot.parent.resolve("${installRoot.name}.ota-bak")
        ZipTreeExtractor.deleteRecursively(backup)
        if (Files.exists(installRoot)) {
            Files.move(installRoot, backup, StandardCopyOption.REPLACE_EXISTING)
        }
        try {
            Files.createDirectories(installRoot)
            ZipTreeExtractor.copyTree(source, installRoot)
            writeChannelMarker(pending, installRoot)
            ZipTreeExtractor.deleteRecursively(backup)
        } catch (e: Exception) {
            // Only the copy can fail here (the marker write and the backup's removal never throw), so
            // the half-copied tree gives way to the backup.
            if (Files.exists(backup)) {
                // The restore happens only when a backup exists; with no previous tree, the
                // partial copy stays and the error propagates.
                ZipTreeExtractor.deleteRecursively(installRoot)
                Files.move(backup, installRoot)
            }
            throw e
        } finally {
            // Staging is deleted on success and on failure, including a caller-supplied
            // stagingDir, unless this updater runs from it: apply deletes that one after the relaunch.
            if (!runsFromStaging) ZipTreeExtractor.deleteRecursively(stagingRoot)
        }
    }

    private fun applyAppImage(pending: PendingUpdate, appImage: Path) {
        // The running image path comes from APPIMAGE when it is set and non-blank, otherwise from
        // the first relaunchCmd element; first() throws on an empty list.
        val previous = System.getenv("APPIMAGE")?.takeIf { it.isNotBlank() }?.let(Path::of)
            ?: Path.of(pending.relaunchCmd.first())
        val installDir = previous.parent ?: Path.of(pending.installRoot)
        Files.createDirectories(installDir)
        val target = if (Files.isRegularFile(previous) || previous.name.endsWith(".AppImage", true)) {
            previous
        } else {
            installDir.resolve(appImage.name)
        }
        // Copying to a .new sibling and then renaming atomically in the same directory means the
        // target never holds a partly written file.
        val tmp = target.resolveSibling("${target.name}.new")
        Files.copy(appImage, tmp, StandardCopyOption.REPLACE_EXISTING)
        ZipTreeExtractor.markExecutable(tmp)
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        ZipTreeExtractor.markExecutable(target)
        // Because the tree path returned before its finally, staging is removed here: the given
        // stagingDir, or else the folder that holds the image.
        if (pending.stagingDir.isNotBlank()) {
            ZipTreeExtractor.deleteRecursively(Path.of(pending.stagingDir))
        } else {
            ZipTreeExtractor.deleteRecursively(appImage.parent)
        }
    }

    private fun applyMacDmg(pending: PendingUpdate, dmg: Path) {
        // The fresh temporary mount point is detached and deleted in the finally, whether or not
        // the attach or the copy succeeded.
        val mountPoint = Files.createTempDirectory("hf-dmg-")
        try {
            val attach = ProcessBuilder(
                listOf(
                    "hdiutil", "attach",
                    dmg.toAbsolutePath().toString(),
                    "-nobrowse", "-readonly",
                    "-mountpoint", mountPoint.toAbsolutePath().toString(),
                ),
            ).inheritIO().start()
            val exit = attach.waitFor()
            check(exit == 0) { "hdiutil attach failed" }

            val sourceApp = Files.list(mountPoint).use { stream ->
                stream.filter { it.name.endsWith(".app") }.findFirst().orElse(null)
            } ?: error("No .app in DMG")

            val installRoot = Path.of(pending.installRoot)
            val installApp = if (installRoot.name.endsWith(".app")) {
                installRoot
            } else {
                installRoot.resolve(sourceApp.name)
            }
            // The old bundle is deleted before copying and is not backed up.
            if (Files.exists(installApp)) {
                ZipTreeExtractor.deleteRecursively(installApp)
            }
            installApp.parent?.let { Files.createDirectories(it) }
            ZipTreeExtractor.copyTree(sourceApp, installApp)
            // Removes the quarantine attribute recursively, waiting at most 30 seconds; failures
            // are ignored.
            runCatching {
                ProcessBuilder(
                    listOf("xattr", "-dr", "com.apple.quarantine", installApp.toAbsolutePath().toString()),
                ).start().waitFor(30, TimeUnit.SECONDS)
            }
        } finally {
            // Detach runs even when attach failed; its result is not checked, and the wait ends
            // after 60 seconds.
            ProcessBuilder(
                listOf("hdiutil", "detach", mountPoint.toAbsolutePath().toString(), "-quiet"),
            ).start().waitFor(60, TimeUnit.SECONDS)
            ZipTreeExtractor.deleteRecursively(mountPoint)
            if (pending.stagingDir.isNotBlank()) {
                ZipTreeExtractor.deleteRecursively(Path.of(pending.stagingDir))
            }
        }
    }

    private fun writeChannelMarker(pending: PendingUpdate, installRoot: Path) {
        runCatching {
            LauncherInstallLocator.writeInstallChannelMarker(pending.assetId, installRoot)
        }
    }

    private fun relaunch(pending: PendingUpdate) {
        // With an empty command nothing is started, and apply still goes on to delete staging.
        if (pending.relaunchCmd.isEmpty()) return
        val builder = ProcessBuilder(pending.relaunchCmd)
        val installRoot = Path.of(pending.installRoot)
        if (Files.isDirectory(installRoot)) {
            builder.directory(installRoot.toFile())
        }
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD)
        builder.redirectError(ProcessBuilder.Redirect.DISCARD)
        // Inherited from the launcher that quit, this variable makes an app image's launcher skip its config.
        builder.environment().remove("_JPACKAGE_LAUNCHER")
        builder.start()
    }

    private fun waitForPid(pid: Long) {
        // A nonpositive PID, or a process that is already gone, returns at once.
        if (pid <= 0L) return
        val handle = ProcessHandle.of(pid).orElse(null) ?: return
        var waited = 0L
        // Polls every 250 ms for at most 120 000 ms (480 checks); after that the update proceeds
        // even if the launcher is still alive.
        while (handle.isAlive && waited < 120_000L) {
            Thread.sleep(250)
            waited += 250
        }
    }
}
