/*
 * Exercises the launcher self-update path from offer to prepared record against BackendStub's
 * release endpoint. System properties point the stub at a release folder and the service at an
 * installed tree. The service then offers the update, and applying it writes a pending record and
 * calls the exit hook. Both waits have a 10-second timeout so a stalled step fails the test
 * instead of hanging it.
 */
package dev.dorravo.launcher.update

import dev.dorravo.launcher.StandInFixture
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class LauncherUpdateFlowTest {
    /**
     * System properties the test sets. clear() removes them after each test because system
     * properties are JVM-wide and would otherwise reach later tests.
     */
    private val properties = listOf("stub.release.version", "stub.release.dir", "hf.installRoot")

    /**
     * Makes a temp directory holding each given relative path as a tiny shell script that exits 0,
     * creating parent folders first.
     */
    private fun tree(vararg files: String): Path = Files.createTempDirectory("hf-tree").also { root ->
        files.forEach { Files.createDirectories(root.resolve(it).parent); Files.writeString(root.resolve(it), "#!/bin/sh\nexit 0\n") }
    }

    @AfterTest
    fun clear() = properties.forEach(System::clearProperty)

    @Test
    fun newerReleaseIsPreparedIntoPendingRecordThenLauncherQuits() = runBlocking {
        System.setProperty("stub.release.version", "2.0.0")
        // BackendStub zips this folder on request and offers it as release 2.0.0.
        System.setProperty("stub.release.dir", tree("app/launcher.jar").toString())
        // The installed layout the updater is started from: its java only exits.
        val installed = tree("app/launcher.jar", "runtime/bin/java")
        // Files.writeString leaves the execute bit unset, so it is set here for the runtime's
        // java.
        installed.resolve("runtime/bin/java").toFile().setExecutable(true)
        System.setProperty("hf.installRoot", installed.toString())
        val service = StandInFixture.service()
        val exited = CompletableDeferred<Unit>()
        // The exit hook only completes a deferred, so the test can check that quitting was
        // requested.
        service.exitProcess = { exited.complete(Unit) }

        // The fixture's launcher is expected to report 1.0.0 as its current version.
        val info = withTimeout(10_000) { service.launcherUpdate.filterNotNull().first() }
        assertEquals("1.0.0" to "2.0.0", info.currentVersion to info.remoteVersion)
        val done = CompletableDeferred<Unit>()
        service.applyLauncherUpdateAsync { done.complete(Unit) }
        withTimeout(10_000) { done.await() }

        assertNull(service.screenError.value)
        // The exit hook must already have run by the time the apply callback completed.
        assertTrue(exited.isCompleted && service.launcherUpdateReady.value)
        val pending = PendingUpdateStore.read()!!
        assertEquals("2.0.0", pending.remoteVersion)
        // The record stores the install root as an absolute path.
        assertEquals(installed.toAbsolutePath().toString(), pending.installRoot)
        assertTrue(PendingUpdateStore.isReadyForApply(pending))
    }
}
