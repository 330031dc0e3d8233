/*
 * Tests LauncherUpdateApplier's tree replace on a fake install in a temporary hf.home: image/lib
 * is the install root holding app/old.jar, and each release is a zip recorded as a PendingUpdate.
 * A good release must replace the tree, keep execute bits, leave nothing beside the root and clear
 * the record. A failed one must leave the old install and the record in place.
 */
package dev.dorravo.launcher.update

import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class LauncherUpdateApplierTest {
    private val home = Files.createTempDirectory("hf-home").also { System.setProperty("hf.home", it.toString()) }
    private val image = Files.createDirectories(home.resolve("image"))
    /**
     * The install root is image/lib, the parent of the app folder created here.
     */
    private val root = Files.createDirectories(image.resolve("lib/app")).parent.also {
        Files.writeString(it.resolve("app/old.jar"), "old")
    }

    /** A release zip with [files]; those ending in `.sh` are recorded as executable. */
    private fun pendingRelease(vararg files: String): PendingUpdate {
        val zip = home.resolve("update.zip")
        // POSIX attributes are enabled so the zip stores the .sh execute bits.
        FileSystems.newFileSystem(zip, mapOf("create" to "true", "enablePosixFileAttributes" to "true")).use { fs ->
            for (name in files) {
                val file = fs.getPath(name)
                Files.createDirectories(file.parent)
                Files.writeString(file, name)
                if (name.endsWith(".sh")) Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"))
            }
        }
        return PendingUpdate(
            remoteVersion = "2.0",
            assetId = InstallChannel.MAC_DMG.assetId,
            assetFilename = zip.name,
            downloadedPath = zip.toString(),
            installRoot = root.toString(),
            relaunchCmd = emptyList(),
            channel = InstallChannel.APP_IMAGE_TREE.name,
            applyMode = UpdateApplyMode.TREE_REPLACE.name,
        ).also(PendingUpdateStore::write)
    }

    @Test
    fun treeReplaceInstallsReleaseTree() {
        // Entries under launcher/lib/ map onto the root; the java binary has no stored execute bit
        // yet must come out executable.
        val pending = pendingRelease("launcher/lib/app/new.jar", "launcher/lib/app/start.sh", "launcher/lib/runtime/bin/java")

        LauncherUpdateApplier.apply(pending)

        assertEquals(listOf("new.jar", "start.sh"), root.resolve("app").listDirectoryEntries().map { it.name }.sorted())
        assertTrue(Files.isExecutable(root.resolve("app/start.sh")))
        assertTrue(Files.isExecutable(root.resolve("runtime/bin/java")))
        assertFalse(Files.isExecutable(root.resolve("app/new.jar")))
        // Only the root is left in image, so no staging or backup folder remains next to it.
        assertEquals(listOf(root), image.listDirectoryEntries())
        assertEquals(InstallChannel.MAC_DMG, LauncherInstallLocator.channel(root))
        assertNull(PendingUpdateStore.read())
    }

    @Test
    fun failedTreeReplaceKeepsInstallAndRecord() {
        // A release holding only a readme has no lib tree to install, and applying it fails.
        val pending = pendingRelease("launcher/readme.txt")

        assertFails { LauncherUpdateApplier.apply(pending) }

        assertEquals("old", Files.readString(root.resolve("app/old.jar")))
        assertEquals(listOf(root), image.listDirectoryEntries())
        assertNotNull(PendingUpdateStore.read())
    }

    @Test
    fun treeReplaceFailingMidCopyRestoresInstall() {
        // The staging's path is shorter than the install's, so a file that ends near the system's
        // path limit there is too long to copy into the install once app/ is made.
        val staging = home.resolve("s")
        var deep = staging.resolve("app")
        while (deep.toString().length < 3900) deep = deep.resolve("d".repeat(100))
        // The file name fills the path to 4090 characters before the separator is counted, 4091 in
        // all.
        Files.writeString(Files.createDirectories(deep).resolve("x".repeat(4090 - deep.toString().length)), "new")
        // The zip is empty; the record instead points at this staging folder.
        val pending = pendingRelease().copy(stagingDir = staging.toString()).also(PendingUpdateStore::write)

        assertFails { LauncherUpdateApplier.apply(pending) }

        // Whatever part of the new tree was copied before the failure is gone, and old.jar is
        // back.
        assertEquals(listOf("old.jar"), root.resolve("app").listDirectoryEntries().map { it.name })
        assertEquals(listOf(root), image.listDirectoryEntries())
        assertNotNull(PendingUpdateStore.read())
    }
}
