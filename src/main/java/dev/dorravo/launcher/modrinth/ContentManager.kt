/*
 * Talks to a Modrinth-style content API for one instance at a time and keeps a per-instance
 * content.json listing what was installed. search and listVersions narrow results by the
 * instance's game version and, except on vanilla, its loader. installAsync and updateAsync both go
 * through run, which marks the project in installQueueIds, runs put in the background and reports
 * an InstallResult. put downloads the chosen version's file, removes the replaced file and
 * rewrites content.json.
 */
package dev.dorravo.launcher.modrinth

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.download.DownloadRequest
import dev.dorravo.launcher.instance.InstallResult
import dev.dorravo.launcher.instance.InstalledContent
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.getText
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.logging.LogBuffer
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString

/** Mod content from a Modrinth-style API: search, versions, installs and updates per instance. */
class ContentManager(private val service: LauncherService) {
    /**
     * Holds the project ids with an install or update in flight. Each id is added before its
     * background job starts and removed after the job ends, whether it succeeded or failed.
     */
    private val _installQueueIds = MutableStateFlow<Set<String>>(emptySet())
    val installQueueIds: StateFlow<Set<String>> = _installQueueIds

    @Serializable
    private class SearchResult(val hits: List<ModrinthProjectHit> = emptyList())

    @Serializable
    private class Project(@SerialName("project_type") val projectType: String = "mod")

    /**
     * Trailing slashes are trimmed because every request path is appended with its own leading
     * slash.
     */
    private val api: String get() = service.config.value.endpoints.modrinthApi.trimEnd('/')

    /** The content site beside the API: "https://api.example.com/v2" gives "https://example.com". */
    private val site: String get() = api.removeSuffix("/v2").replace("://api.", "://")

    private val entries = ListSerializer(InstalledContent.serializer())

    suspend fun search(instance: LauncherInstance, query: String): List<ModrinthProjectHit> {
        /**
         * Facets are a list of lists: the entries of an inner list are alternatives, and every
         * outer entry must match. For game 1.20.1 on Fabric this gives
         * [["versions:1.20.1"],["categories:fabric"]], while a vanilla instance sends only the
         * version facet.
         */
        val facets = listOfNotNull(
            listOf("versions:${instance.gameVersion}"),
            loaderOf(instance)?.let { listOf("categories:$it") },
        )
        val facetsParam = enc(service.json.encodeToString(facets))
        val result = get(SearchResult.serializer(), "/search?query=${enc(query)}&facets=$facetsParam")
        /**
         * site is transient and never comes from the JSON, so each hit gets the site derived from
         * the current API endpoint for its page link.
         */
        return result.hits.map { it.copy(site = site) }
    }

    fun installed(instance: LauncherInstance): List<InstalledContent> {
        val file = contentFile(instance)
        // A missing content.json means nothing is installed. A malformed file makes decoding
        // throw.
        if (!Files.exists(file)) return emptyList()
        return service.json.decodeFromString(entries, Files.readString(file))
    }

    suspend fun listVersions(instance: LauncherInstance, projectId: String): List<ModrinthVersionDetail> {
        val filters = buildList {
            add("game_versions=" + enc(service.json.encodeToString(listOf(instance.gameVersion))))
            loaderOf(instance)?.let { add("loaders=" + enc(service.json.encodeToString(listOf(it)))) }
        }
        val path = "/project/$projectId/version?" + filters.joinToString("&")
        // date_published values are compared as text with the newest first, and versions without a
        // date sort last.
        return get(ListSerializer(ModrinthVersionDetail.serializer()), path).sortedByDescending { it.datePublished }
    }

    fun installAsync(
        instance: LauncherInstance,
        projectId: String,
        versionId: String,
        loader: LoaderType,
        title: String,
        onResult: (InstallResult) -> Unit,
    ) {
        run("Install $title", projectId, onResult) {
            // The project type chooses the folder. Any existing entry for the project is passed on
            // so that its old file is replaced.
            val kind = folderOf(get(Project.serializer(), "/project/$projectId").projectType)
            put(instance, projectId, versionId, title, kind, installed(instance).find { it.projectId == projectId })
        }
    }

    fun updateAsync(
        instance: LauncherInstance,
        installed: InstalledContent,
        versionId: String,
        onResult: (InstallResult) -> Unit,
    ) {
        run("Update ${installed.title}", installed.projectId, onResult) {
            // Updates reuse the stored title and folder and skip the project lookup.
            put(instance, installed.projectId, versionId, installed.title, installed.kind, installed)
        }
    }

    /** Runs [block] in the background with [projectId] queued and answers its outcome to [onResult]. */
    private fun run(
        context: String,
        projectId: String,
        onResult: (InstallResult) -> Unit,
        block: suspend () -> InstalledContent,
    ) {
        // The project is queued before the job launches so that observers see it busy at once.
        _installQueueIds.update { it + projectId }
        service.scope.launch {
            val result = runCatching { service.background { block() } }.fold(
                { InstallResult(success = true, entry = it) },
                {
                    service.reportError(context, it)
                    // A failure is reported through the service and turned into a result carrying
                    // the exception's message, or its class name when it has none. Failures never
                    // propagate to the caller.
                    InstallResult(success = false, message = it.message ?: it.javaClass.simpleName)
                },
            )
            // The id is removed before onResult runs, so the callback already sees a queue without
            // this project.
            _installQueueIds.update { it - projectId }
            onResult(result)
        }
    }

    /** Downloads the version's primary file into [kind], records it and drops the file of [replaced]. */
    private suspend fun put(
        instance: LauncherInstance,
        projectId: String,
        versionId: String,
        title: String,
        kind: String,
        replaced: InstalledContent?,
    ): InstalledContent {
        val version = get(ModrinthVersionDetail.serializer(), "/version/$versionId")
        // Prefers the file marked primary, falls back to the first one, and fails when the version
        // lists no files.
        val file = version.files.firstOrNull { it.primary } ?: version.files.firstOrNull()
            ?: error("Version $versionId has no files")
        val target = instance.gameDir.resolve(kind).resolve(file.filename)
        val request = DownloadRequest("$projectId/${file.filename}", file.url, target, sha1 = file.hashes["sha1"])
        service.downloader().download(request)
        // The old file is deleted only when its name differs. With the same name, the download
        // above has just overwritten it, and deleting it would remove the new file.
        if (replaced != null && replaced.fileName != file.filename) {
            Files.deleteIfExists(instance.gameDir.resolve(replaced.kind).resolve(replaced.fileName))
        }
        val entry = InstalledContent(projectId, version.id, title, file.filename, kind, version.versionNumber)
        // content.json is read, changed and written under this manager's lock so that two installs
        // finishing together do not drop each other's entry. filterNot keeps at most one entry per
        // project.
        synchronized(this) {
            val list = installed(instance).filterNot { it.projectId == projectId } + entry
            Files.createDirectories(instance.gameDir)
            Files.writeString(contentFile(instance), service.json.encodeToString(entries, list))
        }
        LogBuffer.info("Installed $title ${entry.versionNumber ?: entry.versionId} into $kind")
        return entry
    }

    private suspend fun <T> get(strategy: DeserializationStrategy<T>, path: String): T =
        service.json.decodeFromString(strategy, service.getText(api + path))

    /**
     * Uses form encoding, so spaces in a query become +.
     */
    private fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)

    /** The API's loader name to filter by; vanilla instances take content of any loader. */
    private fun loaderOf(instance: LauncherInstance) = instance.loader.takeIf { it != LoaderType.VANILLA }?.id

    /**
     * resourcepack and shader projects get their own folders, and every other type goes to mods.
     */
    private fun folderOf(projectType: String) = when (projectType) {
        "resourcepack" -> "resourcepacks"
        "shader" -> "shaderpacks"
        else -> "mods"
    }

    private fun contentFile(instance: LauncherInstance): Path = instance.gameDir.resolve("content.json")
}
