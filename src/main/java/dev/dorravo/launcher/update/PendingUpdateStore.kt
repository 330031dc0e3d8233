package dev.dorravo.launcher.update

import dev.dorravo.launcher.AppDirs
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Reads/writes [PendingUpdate] as JSON at `<data>/pending-update.json`, or at the path given by the
 * `hf.pendingUpdatePath` system property. A process-wide singleton (an `object`).
 */
object PendingUpdateStore {
    /**
     * Unknown keys are ignored so a record with extra fields still decodes. Defaults are encoded
     * so writtenAtEpochMs is stored as written rather than regenerated at read time.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        prettyPrint = true
    }

    /**
     * A blank property value falls back to the data-dir default.
     */
    fun path(): Path =
        System.getProperty("hf.pendingUpdatePath")
            ?.takeIf { it.isNotBlank() }
            ?.let { Path.of(it) }
            ?: AppDirs.dataDir().resolve("pending-update.json")

    /** The pending record, or `null` if none exists or the file is unreadable/corrupt (treated as none, never throws). */
    fun read(): PendingUpdate? {
        val p = path()
        if (!Files.exists(p)) return null
        return runCatching { json.decodeFromString<PendingUpdate>(p.readText()) }.getOrNull()
    }

    /** Persist [pending], creating its folder first. */
    fun write(pending: PendingUpdate) {
        path().parent?.toFile()?.mkdirs()
        path().writeText(json.encodeToString(PendingUpdate.serializer(), pending))
    }

    /** Delete the pending record (no-op if absent). */
    fun clear() {
        // A failed delete is swallowed, so the record may still exist afterwards.
        runCatching { path().toFile().delete() }
    }

    /** True when there is a pending record whose downloaded payload (and staging dir, if any) still exists on disk. */
    fun isReadyForApply(pending: PendingUpdate? = read()): Boolean =
        pending != null &&
            Path.of(pending.downloadedPath).toFile().isFile &&
            (pending.stagingDir.isBlank() || Path.of(pending.stagingDir).toFile().isDirectory)
}
