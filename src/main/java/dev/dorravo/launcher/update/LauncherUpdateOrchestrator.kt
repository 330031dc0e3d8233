/*
 * Prepares and applies launcher self-updates in two stages. prepare downloads the asset, unpacks a
 * zip into a staging directory when the mode is tree replacement, and persists a PendingUpdate
 * through PendingUpdateStore. spawnFinalize later reads that record and starts a detached process
 * to apply it: either a JVM updater entry point or a generated cmd/bash script that first waits
 * for the recorded launcher process to exit. The store's marker path links the two stages, since
 * it is passed to the updater or deleted by the scripts, and pendingReady asks the store whether a
 * saved record can be applied.
 */
package dev.dorravo.launcher.update

import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.download.AssetDownloader
import dev.dorravo.launcher.download.DownloadRequest
import java.nio.file.Files
import java.nio.file.Path

object LauncherUpdateOrchestrator {
    /** Скачать артефакт и подготовить pending-update. */
    suspend fun prepare(
        info: LauncherUpdateInfo,
        downloader: AssetDownloader,
        onStatus: (String) -> Unit = {},
    ): PendingUpdate {
        val root = LauncherInstallLocator.installRoot()
            ?: error("Не удалось определить папку установки лаунчера")
        // A blank asset filename falls back to a default chosen by apply mode, but the record
        // below still stores the original, possibly blank, name.
        val filename = info.asset.filename.ifBlank {
            if (info.applyMode == UpdateApplyMode.INNO_SILENT) "launcher-setup.exe" else "launcher-update.zip"
        }
        val downloadDir = AppDirs.downloadDir().toAbsolutePath().normalize()
        val downloadPath = downloadDir.resolve(filename).normalize()
        // Both paths are normalized before the prefix test, so a name such as "../x" that escapes
        // the download folder, or "." that resolves to the folder itself, is rejected.
        require(downloadPath.startsWith(downloadDir) && downloadPath != downloadDir) {
            "Недопустимое имя файла обновления: $filename"
        }
        Files.createDirectories(AppDirs.downloadDir())

        onStatus("Скачивание лаунчера ${info.remoteVersion}")
        downloader.download(
            DownloadRequest(
                assetId = "launcher-update",
                url = info.asset.url,
                target = downloadPath,
                sha256 = info.asset.sha256.ifBlank { null },
            ),
        )

        var stagingPath = ""
        // Only tree replacement with a .zip asset is staged; otherwise stagingPath stays empty,
        // which spawnJvmFinalize reads as no staging.
        if (info.applyMode == UpdateApplyMode.TREE_REPLACE && filename.endsWith(".zip", ignoreCase = true)) {
            onStatus("Подготовка обновления ${info.remoteVersion}")
            // The staging folder is keyed by version, e.g. remote version 1.4.0 gives
            // ota-staging-1.4.0 under the work directory.
            val staging = AppDirs.workDir().resolve("ota-staging-${info.remoteVersion}")
            ZipTreeExtractor.unzip(downloadPath, staging)
            stagingPath = staging.toAbsolutePath().toString()
        }

        val pending = PendingUpdate(
            remoteVersion = info.remoteVersion,
            assetId = info.asset.id,
            assetFilename = info.asset.filename,
            downloadedPath = downloadPath.toAbsolutePath().toString(),
            sha256 = info.asset.sha256,
            installRoot = root.toAbsolutePath().toString(),
            relaunchCmd = LauncherInstallLocator.relaunchCommand(root),
            channel = info.channel.name,
            applyMode = info.applyMode.name,
            stagingDir = stagingPath,
            launcherPid = ProcessHandle.current().pid(),
        )
        // The record is written last, so any exception from download or unzip leaves no pending
        // update behind.
        PendingUpdateStore.write(pending)
        return pending
    }

    /** Запустить отсоединённый процесс, применяющий обновление. */
    fun spawnFinalize(
        pending: PendingUpdate = PendingUpdateStore.read() ?: error("Нет pending update"),
    ) {
        // valueOf throws IllegalArgumentException if the stored mode string is not an enum
        // constant name.
        when (UpdateApplyMode.valueOf(pending.applyMode)) {
            UpdateApplyMode.INNO_SILENT -> spawnScriptFinalize(pending)
            UpdateApplyMode.OPEN_PACKAGE -> spawnScriptFinalize(pending)
            UpdateApplyMode.TREE_REPLACE -> spawnJvmFinalize(pending)
        }
    }

    private fun spawnJvmFinalize(pending: PendingUpdate) {
        // The updater prefers an app image from staging that contains a runtime folder, so it runs
        // on the new bundled Java; otherwise the current install root is used, and with neither an
        // error is thrown.
        val stagingRoot = pending.stagingDir.takeIf { it.isNotBlank() }?.let { Path.of(it) }
        val stagingAppImage = stagingRoot?.takeIf { Files.isDirectory(it) }
            ?.let(ZipTreeExtractor::findAppImageRoot)
            ?.takeIf { Files.isDirectory(it.resolve("runtime")) }
        val installRootPath = stagingAppImage
            ?: LauncherInstallLocator.installRoot()
            ?: error("Нет runtime для HfUpdater")
        val stagingAppImageFile = stagingRoot?.let(ZipTreeExtractor::findAppImageFile)
        val stagingDmg = stagingRoot?.let(ZipTreeExtractor::findDmgFile)
        // AppImage и DMG применяются скриптом, а не JVM-апдейтером
        if (stagingAppImageFile != null || stagingDmg != null) {
            spawnScriptFinalize(pending)
            return
        }
        val javaBin = LauncherInstallLocator.bundledJava(installRootPath)
        val cp = LauncherInstallLocator.appClasspathJars(
            if (Files.isDirectory(installRootPath.resolve("app"))) {
                installRootPath
            } else {
                LauncherInstallLocator.installRoot() ?: installRootPath
            },
        )
        // Fails with IllegalStateException before any process is started.
        check(cp.isNotEmpty()) { "No app jars for updater classpath" }
        // Uses the platform separator, ";" on Windows and ":" elsewhere.
        val classpath = cp.joinToString(System.getProperty("path.separator")) { it.toAbsolutePath().toString() }
        val marker = PendingUpdateStore.path().toAbsolutePath().toString()
        val cmd = listOf(
            javaBin.toAbsolutePath().toString(),
            "-cp",
            classpath,
            "dev.dorravo.launcher.update.UpdaterMainKt",
            "--marker",
            marker,
        )
        startDetached(cmd, installRootPath)
    }

    private fun spawnScriptFinalize(pending: PendingUpdate) {
        val os = System.getProperty("os.name").lowercase()
        val scriptDir = AppDirs.workDir().resolve("ota-scripts").also(Files::createDirectories)
        val marker = PendingUpdateStore.path().toAbsolutePath().toString()
        if (os.contains("win")) {
            val script = scriptDir.resolve("apply-update.cmd")
            val installer = pending.downloadedPath
            val root = pending.installRoot
            // Each relaunch argument is quoted separately, e.g. [C:\L\run.exe, -x] becomes
            // "C:\L\run.exe" "-x".
            val relaunch = pending.relaunchCmd.joinToString(" ") { "\"$it\"" }
            val pid = pending.launcherPid
            val body = buildString {
                appendLine("@echo off")
                appendLine("setlocal")
                appendLine(":wait")
                // find sets errorlevel 0 while the PID still appears in the task list, so the loop
                // sleeps a second and retries until the launcher is gone.
                appendLine("""tasklist /FI "PID eq $pid" 2>NUL | find "$pid" >NUL""")
                appendLine("if not errorlevel 1 (")
                appendLine("  timeout /t 1 /nobreak >NUL")
                appendLine("  goto wait")
                appendLine(")")
                appendLine("timeout /t 1 /nobreak >NUL")
                when (UpdateApplyMode.valueOf(pending.applyMode)) {
                    UpdateApplyMode.INNO_SILENT -> {
                        appendLine(
                            "\"$installer\" /VERYSILENT /NORESTART /SUPPRESSMSGBOXES /CLOSEAPPLICATIONS /DIR=\"$root\"",
                        )
                        // A failing installer exits before the marker is deleted, so the pending
                        // record survives.
                        appendLine("if errorlevel 1 exit /b 1")
                        appendLine("""del /f /q "$marker" 2>NUL""")
                        // The empty quoted title keeps start from taking the first quoted relaunch
                        // argument as a window title.
                        appendLine("start \"\" $relaunch")
                    }
                    UpdateApplyMode.OPEN_PACKAGE -> {
                        appendLine("start \"\" \"$installer\"")
                        appendLine("""del /f /q "$marker" 2>NUL""")
                    }
                    // Marker cleanup is left to the updater, which runs from the current install's
                    // runtime with all jars in its app folder.
                    UpdateApplyMode.TREE_REPLACE -> {
                        appendLine(
                            "\"$root\\runtime\\bin\\java.exe\" -cp \"$root\\app\\*\" " +
                                "dev.dorravo.launcher.update.UpdaterMainKt --marker \"$marker\"",
                        )
                    }
                }
            }
            Files.writeString(script, body)
            val cmd = listOf(
                "cmd", "/c", "start", "", "/MIN", script.toAbsolutePath().toString(),
            )
            startDetached(cmd, scriptDir)
        } else {
            val script = scriptDir.resolve("apply-update.sh")
            val pid = pending.launcherPid
            val body = buildString {
                appendLine("#!/usr/bin/env bash")
                // With -e any failing command aborts the script, which is why the open fallback
                // below ends in "|| true" so the marker is still removed.
                appendLine("set -euo pipefail")
                // kill -0 only probes whether the PID exists; the loop polls every half second.
                appendLine("while kill -0 $pid 2>/dev/null; do sleep 0.5; done")
                appendLine("sleep 1")
                when (UpdateApplyMode.valueOf(pending.applyMode)) {
                    UpdateApplyMode.INNO_SILENT -> {
                        appendLine("echo unexpected INNO on unix; exit 1")
                    }
                    UpdateApplyMode.OPEN_PACKAGE -> {
                        // Tries xdg-open first, then open.
                        appendLine("""xdg-open "${pending.downloadedPath}" || open "${pending.downloadedPath}" || true""")
                        appendLine("""rm -f "$marker"""")
                    }
                    UpdateApplyMode.TREE_REPLACE -> {
                        val root = pending.installRoot
                        appendLine(
                            "\"$root/runtime/bin/java\" -cp \"$root/app/*\" " +
                                "dev.dorravo.launcher.update.UpdaterMainKt --marker \"$marker\"",
                        )
                    }
                }
            }
            Files.writeString(script, body)
            script.toFile().setExecutable(true)
            // The script is run through bash explicitly, so it does not depend on the executable
            // bit set above.
            val cmd = listOf("bash", script.toAbsolutePath().toString())
            startDetached(cmd, scriptDir)
        }
    }

    private fun startDetached(cmd: List<String>, workDir: Path) {
        ProcessBuilder(cmd).apply {
            // When the folder is missing, the child keeps the current working directory.
            if (Files.exists(workDir)) directory(workDir.toFile())
            // Both streams are discarded, so the child never blocks on a full pipe and the
            // launcher need not read or wait for it.
            redirectOutput(ProcessBuilder.Redirect.DISCARD)
            redirectError(ProcessBuilder.Redirect.DISCARD)
        }.start()
    }

    /** Есть ли pending-update, готовый к apply. */
    fun pendingReady(): Boolean {
        // A missing or unreadable record means no update is ready.
        val pending = PendingUpdateStore.read() ?: return false
        return PendingUpdateStore.isReadyForApply(pending)
    }
}
