/*
 * Checks that PendingUpdateStore writes a PendingUpdate and reads it back equal, and that a record
 * it cannot parse reads as null. Each construction points hf.home at a new temp folder, so the
 * record goes there and not to a real home.
 */
package dev.dorravo.launcher.update

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class PendingUpdateStoreTest {
    init {
        System.setProperty("hf.home", Files.createTempDirectory("hf-home").toString())
    }

    @Test
    fun recordRoundTrips() {
        val pending = PendingUpdate(
            remoteVersion = "2.0",
            assetId = "app-image-tree",
            assetFilename = "update.zip",
            downloadedPath = "/tmp/update.zip",
            installRoot = "/opt/launcher/lib",
            relaunchCmd = listOf("/opt/launcher/bin/launcher"),
            channel = "APP_IMAGE_TREE",
            applyMode = "TREE_REPLACE",
            launcherPid = 42,
        )
        PendingUpdateStore.write(pending)
        assertEquals(pending, PendingUpdateStore.read())
    }

    @Test
    fun corruptRecordReadsAsNone() {
        Files.createDirectories(PendingUpdateStore.path().parent)
        // A truncated JSON object stands in for a damaged record.
        Files.writeString(PendingUpdateStore.path(), "{\"remoteVersion\": ")
        // read() must give null here instead of throwing.
        assertNull(PendingUpdateStore.read())
    }
}
