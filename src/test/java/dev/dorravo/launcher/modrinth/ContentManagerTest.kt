package dev.dorravo.launcher.modrinth

import dev.dorravo.launcher.StandInFixture
import dev.dorravo.launcher.instance.InstallResult
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.loader.LoaderType
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ContentManagerTest {
    private val service = StandInFixture.service()
    private val instance =
        LauncherInstance("test", "Test", "1.21.1", LoaderType.FABRIC, null, Files.createTempDirectory("hf-instance"))

    /**
     * Gives start a callback that completes the deferred, then waits up to ten seconds, throwing
     * on timeout if the callback never runs.
     */
    private fun await(start: ((InstallResult) -> Unit) -> Unit): InstallResult = runBlocking {
        val done = CompletableDeferred<InstallResult>()
        start { done.complete(it) }
        withTimeout(10_000) { done.await() }
    }

    @Test
    fun searchFiltersByGameVersionAndLoader() = runBlocking {
        // An empty query lists everything that fits; for Fabric on 1.21.1 that is only P1fastrd,
        // and its pageUrl is built on the website address.
        val hits = service.searchModrinth(instance, "")
        assertEquals(listOf("P1fastrd"), hits.map { it.project_id })
        assertEquals("${StandInFixture.base}/content/mod/fast-render", hits.single().pageUrl)
        // Vanilla on 1.20.1 lets all three projects through.
        val vanilla = instance.copy(gameVersion = "1.20.1", loader = LoaderType.VANILLA)
        val all = service.searchModrinth(vanilla, "").map { it.project_id }
        assertEquals(listOf("P1fastrd", "P2minimp", "P3softlt"), all)
    }

    @Test
    fun installThenUpdateReplacesEntryAndFile() {
        // The listing is read newest first, so the first two versions are the newer and the older.
        val (newer, older) = runBlocking { service.listModrinthVersions(instance, "P1fastrd") }
        val entry = await {
            service.installFromModrinthAsync(instance, "P1fastrd", older.id, LoaderType.FABRIC, "Fast Render", it)
        }.entry!!
        val oldFile = instance.gameDir.resolve("mods").resolve(entry.fileName)
        assertEquals(listOf(entry), service.installedContent(instance))
        assertTrue(Files.readString(oldFile).contains(older.id))

        val updated = await { service.updateContentEntryAsync(instance, entry, newer.id, it) }.entry!!
        assertEquals(listOf(updated), service.installedContent(instance))
        assertEquals(newer.id, updated.versionId)
        assertFalse(Files.exists(oldFile))
        assertTrue(Files.exists(instance.gameDir.resolve("mods").resolve(updated.fileName)))
        // Finished jobs leave the install queue, so it is empty once both callbacks have run.
        assertEquals(emptySet(), service.modrinthInstallQueueIds.value)
    }

    @Test
    fun reinstallReplacesTheInstalledFile() {
        val (newer, older) = runBlocking { service.listModrinthVersions(instance, "P1fastrd") }
        // Installing the older version over the newer one must leave one entry and one file in
        // mods, not two.
        await { service.installFromModrinthAsync(instance, "P1fastrd", newer.id, LoaderType.FABRIC, "Fast Render", it) }
        val entry = await {
            service.installFromModrinthAsync(instance, "P1fastrd", older.id, LoaderType.FABRIC, "Fast Render", it)
        }.entry!!
        assertEquals(listOf(entry), service.installedContent(instance))
        assertEquals(listOf(entry.fileName), Files.list(instance.gameDir.resolve("mods")).use { s -> s.map { it.fileName.toString() }.toList() })
    }

    @Test
    fun unknownVersionGivesFailedResult() {
        val result = await {
            service.installFromModrinthAsync(instance, "P1fastrd", "nope", LoaderType.FABRIC, "Fast Render", it)
        }
        assertFalse(result.success)
        // The missing version surfaces as a failed result with the HTTP 404 in its message, and
        // nothing is recorded.
        assertTrue(result.message!!.contains("404"))
        assertEquals(emptyList(), service.installedContent(instance))
    }
}
