/*
 * Keeps the pack catalog fetched from the backend together with the instances installed from it,
 * each instance a JSON record beside its folder under the data folder's instances directory.
 * refreshCatalog stores the catalog and its fetch time. instances, updates and isInstalled combine
 * that catalog with the records on disk. install downloads a pack version's files and drops files
 * the previous version listed that this one does not. It writes the record last, so an instance
 * counts as installed only after all of its files have arrived.
 */
package dev.dorravo.launcher.instance

import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.download.DownloadRequest
import dev.dorravo.launcher.launch.getJson
import dev.dorravo.launcher.loader.LoaderType
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.Serializable

/** An instance as stored in `instances/<id>.json`; [files] are its pack's files in the game folder. */
@Serializable
internal data class InstanceRecord(
    val id: String,
    val name: String,
    val gameVersion: String,
    val loader: LoaderType,
    val loaderVersion: String?,
    val packVersion: String?,
    val files: List<String> = emptyList(),
)

/** The files of one pack version, as the catalog lists them. */
@Serializable
internal data class PackFiles(val files: List<File>) {
    @Serializable
    data class File(val path: String, val url: String, val sha1: String? = null)
}

/** The backend's pack catalog (`/api/packs`, `/api/packs/<id>/<version>`) and the instances packs are installed into. */
internal class PackStore(private val service: LauncherService) {
    private val root: Path get() = AppDirs.dataDir().resolve("instances")
    /**
     * Read from the current config on every request, so an edited backend address applies to the
     * next fetch.
     */
    private val backend get() = service.config.value.endpoints.backend

    /** The catalog as last fetched, or null. */
    @Volatile
    var catalog: List<RemotePack>? = null
        private set

    @Volatile
    private var fetchedAt = 0L

    /**
     * A missing or unreadable record yields null, which the callers treat as not installed.
     */
    private fun record(id: String): InstanceRecord? =
        runCatching { service.json.decodeFromString<InstanceRecord>(Files.readString(root.resolve("$id.json"))) }.getOrNull()

    private fun instance(r: InstanceRecord) =
        LauncherInstance(r.id, r.name, r.gameVersion, r.loader, r.loaderVersion, root.resolve(r.id), r.packVersion)

    /** The recorded instances, "default" first; until it is installed, that one comes from the catalog's server pack. */
    fun instances(): List<LauncherInstance> {
        // A missing instances folder gives an empty list instead of a failure.
        val ids = runCatching { Files.list(root).use { s -> s.map { it.fileName.toString() }.toList() } }.getOrDefault(emptyList())
        val recorded = ids.filter { it.endsWith(".json") }.mapNotNull { record(it.removeSuffix(".json")) }.map(::instance)
        // The default instance comes from its record, else from the catalog's default pack without
        // a pack version. Failing both, it is a placeholder with an empty game version, which
        // preparation refuses.
        val default = recorded.find { it.id == DEFAULT } ?: catalog?.find { it.id == DEFAULT }
            ?.let { LauncherInstance(it.id, it.name, it.gameVersion, it.loader, it.loaderVersion, root.resolve(DEFAULT)) }
            ?: LauncherInstance(DEFAULT, DEFAULT, "", LoaderType.VANILLA, null, root.resolve(DEFAULT))
        return listOf(default) + recorded.filter { it.id != DEFAULT }.sortedBy { it.name }
    }

    suspend fun refreshCatalog(): List<RemotePack> =
        service.getJson<List<RemotePack>>("$backend/api/packs").also {
            catalog = it
            fetchedAt = System.currentTimeMillis()
        }

    /**
     * The catalog stays fresh for FRESH_MS, 5 × 60,000 = 300,000 ms, after the last successful
     * fetch.
     */
    fun isFresh(): Boolean = catalog != null && System.currentTimeMillis() - fetchedAt < FRESH_MS

    fun updates(): List<ModpackUpdate> = catalog.orEmpty().map { pack ->
        val installed = record(pack.id)?.packVersion
        // Only an installed pack can have an update: with no record, installedVersion is null and
        // hasUpdate is false.
        ModpackUpdate(pack, installed, installed != null && installed != pack.version)
    }

    /** Whether instance [id] has its pack's files on disk, in the catalog's version when the catalog is known. */
    fun isInstalled(id: String): Boolean = record(id)?.let { r ->
        val current = catalog?.find { it.id == id }?.version
        (current == null || current == r.packVersion) && r.files.all { Files.exists(root.resolve(id).resolve(it)) }
    } == true

    /** Downloads [pack]'s files into its instance folder, drops files of the version before, records the instance. */
    suspend fun install(pack: RemotePack, onProgress: (Float) -> Unit): LauncherInstance {
        val dir = root.resolve(pack.id)
        val files = service.getJson<PackFiles>("$backend/api/packs/${pack.id}/${pack.version}").files
        // Asset ids are prefixed with the pack id, and files already on disk with a matching sha1
        // are not fetched again.
        service.downloader().downloadAll(files.map { DownloadRequest("${pack.id}/${it.path}", it.url, dir.resolve(it.path), sha1 = it.sha1) }) { done, total ->
            onProgress(done.toFloat() / total)
        }
        val paths = files.map { it.path }
        // Runs only after all downloads succeed, so a failed install leaves the previous record
        // untouched.
        record(pack.id)?.files.orEmpty().filter { it !in paths }.forEach { Files.deleteIfExists(dir.resolve(it)) }
        val record = InstanceRecord(pack.id, pack.name, pack.gameVersion, pack.loader, pack.loaderVersion, pack.version, paths)
        Files.createDirectories(root)
        Files.writeString(root.resolve("${pack.id}.json"), service.json.encodeToString(record))
        return instance(record)
    }

    companion object {
        const val DEFAULT = "default"
        private const val FRESH_MS = 5 * 60_000L
    }
}
