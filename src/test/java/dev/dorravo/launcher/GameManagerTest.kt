/*
 * Runs end-to-end tests of LauncherService built by StandInFixture, with packs from
 * PackCatalogStub. They discover and download Java, install game files and catalog packs, launch
 * and stop the game, and check the state the service exposes: gameProcess, screenError, readiness,
 * cachedModpackUpdates and the logs. Helpers sign in a fresh account, install a pack and poll the
 * game process, always waiting under a timeout rather than sleeping a fixed time.
 */
package dev.dorravo.launcher

import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.h.LauncherFiles
import dev.dorravo.launcher.instance.ModpackUpdate
import dev.dorravo.launcher.instance.RemotePack
import dev.dorravo.launcher.launch.LaunchMode
import dev.dorravo.launcher.launch.LaunchSettings
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.system.LaunchPreset
import dev.dorravo.launcher.stubs.PackCatalogStub
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class GameManagerTest {
    /**
     * The 64–256 MB heap keeps the launched game light; the 256 shows up again as -Xmx256m in the
     * launch log check.
     */
    private val smallHeap = LaunchSettings(preset = LaunchPreset.MINIMAL, ramMinMb = 64, ramMaxMb = 256)

    private suspend fun signedIn(launch: LaunchSettings): LauncherService =
        StandInFixture.service(LauncherConfig(launch = launch)).also {
            // nanoTime mod 100000 gives a name such as tester48213, so repeated sign-ups in one
            // run are unlikely to clash.
            it.registerHorizonAccount("tester${System.nanoTime() % 100000}", "password1", "password1")
        }

    /**
     * Polls every 100 ms until the predicate holds for the current process. It fails at once on
     * any screen error, and withTimeout fails it after 120 s; the result is the process that
     * matched.
     */
    private suspend fun LauncherService.awaitGame(until: (GameProcess) -> Boolean): GameProcess = withTimeout(120_000) {
        while (gameProcess.value?.let(until) != true) {
            screenError.value?.let { fail(it) }
            delay(100)
        }
        gameProcess.value!!
    }

    private suspend fun LauncherService.install(id: String): RemotePack {
        refreshModpackCatalog()
        // The catalog is refreshed first so the id appears in cachedModpackUpdates; first throws
        // if it still does not.
        val pack = cachedModpackUpdates.value.first { it.pack.id == id }.pack
        val done = CompletableDeferred<Unit>()
        // The completion callback, not the async call returning, marks the install as finished.
        installRemotePackAsync(pack) { done.complete(Unit) }
        withTimeout(60_000) { done.await() }
        return pack
    }

    @Test
    fun discoveryFindsThisMachinesJava() = runBlocking {
        // toRealPath on both sides makes a symlinked Java home compare equal to the running one.
        val here = Path.of(System.getProperty("java.home")).toRealPath()
        val found = StandInFixture.service().discoverJavaPhased {}
        val java = found.first { Path.of(it.path).toRealPath() == here }
        assertEquals(Runtime.version().feature(), java.majorVersion)
    }

    @Test
    fun managedJavaDownloadInstallsItsMajor() = runBlocking {
        val service = StandInFixture.service()
        val java = service.downloadManagedJava(21)
        assertEquals(21 to "managed", java.majorVersion to java.source)
        assertEquals(java.path, service.config.value.java.path)
        // The download must become the configured Java and hold a runnable bin/java under its
        // path.
        assertTrue(Files.isExecutable(Path.of(java.path, "bin", "java")))
    }

    @Test
    fun gameFilesInstall() = runBlocking {
        val service = StandInFixture.service()
        service.ensureMinecraftReady()
        val version = service.preferredLaunchInstance().gameVersion
        // The client jar at versions/<v>/<v>.jar under the meta dir proves the files landed, and
        // readiness must agree.
        assertTrue(Files.isRegularFile(service.currentMetaDir().resolve("versions/$version/$version.jar")))
        assertTrue(service.readiness.value.minecraft)
    }

    @Test
    fun launchRunsTheGameUntilStopped() = runBlocking {
        val service = signedIn(smallHeap)
        service.launchPreferredAsync()
        // Waiting for heapMax in the log file means the game has got far enough to write it, not
        // just spawned.
        service.awaitGame { it.isRunning && "heapMax" in Files.readString(Path.of(it.logFile)) }
        service.stopGame()
        val ended = service.awaitGame { !it.isRunning }
        // A user stop is marked stopped with no exit code, unlike a natural exit.
        assertTrue(ended.stopped && ended.exitCode == null)
        val game = service.liveLog.value.filter { "[GAME]" in it }.joinToString("\n")
        val name = service.accountStore.currentAccount.value!!.username
        // Each string must appear among the [GAME] lines of the live log: the heap flag, the
        // signed-in username, the quick-play target and the loader and launcher markers.
        listOf("-Xmx256m", "--username $name", "--quickPlayMultiplayer localhost", "standin.loader=fabric-", "standin.launcher=launcher-${service.version}")
            .forEach { assertContains(game, it) }
        assertContains(service.readLogSnapshot(), "heapMax")
        assertEquals("default", service.config.value.lastInstanceId)
    }

    @Test
    fun crashedRunIsReportedWithItsCrashReport() = runBlocking {
        val service = signedIn(smallHeap)
        service.launchPreferredAsync()
        val run = service.awaitGame { it.isRunning && "heapMax" in Files.readString(Path.of(it.logFile)) }
        // The crash report is written before the forced kill, so when the process dies the service
        // finds it and names its path in the screen error.
        val report = service.preferredLaunchInstance().gameDir.resolve("crash-reports/crash-client.txt")
        Files.createDirectories(report.parent)
        Files.writeString(report, "crash")
        ProcessHandle.of(run.id).get().destroyForcibly()
        val error = withTimeout(30_000) { service.screenError.first { it != null } }
        assertContains(error!!, report.toString())
        assertTrue(service.gameProcess.value!!.hasCrashed)
    }

    @Test
    fun nonZeroExitIsRecorded() = runBlocking {
        // ADVANCED mode passes the extra JVM argument through. The game then exits with 3, which
        // must count as a plain non-zero exit, neither stopped nor crashed.
        val service = signedIn(smallHeap.copy(mode = LaunchMode.ADVANCED, jvmArgs = listOf("-Dstandin.exit=3")))
        service.launchPreferredAsync()
        val ended = service.awaitGame { !it.isRunning }
        assertEquals(3, ended.exitCode)
        assertTrue(!ended.stopped && !ended.hasCrashed)
    }

    @Test
    fun newerCatalogVersionShowsAsUpdate() = runBlocking {
        val service = StandInFixture.service()
        val pack = service.install("creative")
        assertContains(service.statusMessage.value, "установлена")
        // Publishing version + ".1" (say 1.2 becoming 1.2.1) makes the catalog newer than the
        // install. The expected ModpackUpdate holds the new pack, the installed version and true.
        PackCatalogStub.publish("creative", pack.version + ".1")
        service.refreshModpackCatalog()
        val update = service.cachedModpackUpdates.value.first { it.pack.id == "creative" }
        assertEquals(ModpackUpdate(pack.copy(version = pack.version + ".1"), pack.version, true), update)
    }

    @Test
    fun repairClearsTheInstance() = runBlocking {
        val service = StandInFixture.service()
        service.install("default")
        val dir = service.preferredLaunchInstance().gameDir
        Files.createDirectories(dir.resolve("saves/world"))
        service.refreshReadiness()
        assertTrue(service.readiness.value.pack)
        // The clear keeps only the saves folder made above, and the pack no longer counts as
        // ready.
        LauncherFiles.clear(dir)
        service.refreshReadiness()
        assertFalse(service.readiness.value.pack)
        assertEquals(listOf("saves"), Files.list(dir).use { s -> s.map { it.fileName.toString() }.toList() })
    }
}
