/*
 * Reads the game's version metadata and turns it into download requests and launch arguments.
 * Version files, loader profiles, libraries, OS rules and asset indexes decode into data classes.
 * GameFiles maps them to paths under the game-files folder (versions/<id>, libraries, assets).
 * install fetches a version file, then its asset index, then everything listed from them, and
 * isReady checks that same list for existence only. allowed applies rule lists to this system, and
 * args filters argument lists with it. getText and getJson are the plain GET helpers other classes
 * share.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.download.DownloadRequest
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.future.await
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The game's version list. */
@Serializable
internal data class VersionManifest(val latest: Latest, val versions: List<Entry>) {
    @Serializable
    data class Latest(val release: String)

    @Serializable
    data class Entry(val id: String, val url: String, val sha1: String? = null)
}

/** A version file of the game, or a loader profile that inherits from one. */
@Serializable
internal data class VersionFile(
    val id: String,
    val type: String = "release",
    val mainClass: String,
    val javaVersion: JavaVersion? = null,
    val assets: String? = null,
    val assetIndex: AssetIndexRef? = null,
    val downloads: Downloads? = null,
    val libraries: List<Library> = emptyList(),
    val arguments: Arguments? = null,
    val minecraftArguments: String? = null,
) {
    @Serializable
    data class JavaVersion(val majorVersion: Int)

    @Serializable
    data class AssetIndexRef(val id: String, val url: String, val sha1: String? = null)

    @Serializable
    data class Downloads(val client: Artifact? = null)

    @Serializable
    data class Arguments(val game: List<JsonElement> = emptyList(), val jvm: List<JsonElement> = emptyList())

    /** This profile on top of [parent]: its main class, its libraries before the parent's others, both arguments. */
    fun on(parent: VersionFile) = parent.copy(
        id = id,
        mainClass = mainClass,
        libraries = libraries + parent.libraries.filter { p -> libraries.none { it.key() == p.key() } },
        arguments = Arguments(
            parent.arguments?.game.orEmpty() + arguments?.game.orEmpty(),
            parent.arguments?.jvm.orEmpty() + arguments?.jvm.orEmpty(),
        ),
    )
}

@Serializable
internal data class Artifact(val url: String, val sha1: String? = null, val path: String? = null)

/** A library by maven [name]: with its own download, or (loader profiles) under a maven repository [url]. */
@Serializable
internal data class Library(
    val name: String,
    val downloads: LibraryDownloads? = null,
    val url: String? = null,
    val sha1: String? = null,
    val rules: List<Rule>? = null,
) {
    @Serializable
    data class LibraryDownloads(val artifact: Artifact? = null)

    /**
     * The name splits on ':'. "org.example:lib:1.2:natives" gives group, artifact, version and
     * classifier, and key() gives "org.example:lib:natives".
     */
    private val parts get() = name.split(':')

    /** group:artifact[:classifier], the same library in any version. */
    fun key() = (parts.take(2) + parts.drop(3)).joinToString(":")

    fun artifact(): Artifact? {
        /**
         * The name needs at least three parts; fewer throws here.
         */
        val (group, artifact, version) = parts
        /**
         * "org.example:lib:1.2" gives "org/example/lib/1.2/lib-1.2.jar", and with the classifier
         * natives the file is "lib-1.2-natives.jar".
         */
        val path = "${group.replace('.', '/')}/$artifact/$version/$artifact-$version${parts.getOrNull(3)?.let { "-$it" }.orEmpty()}.jar"
        /**
         * The library's own artifact wins, taking the derived path when it gives none. A
         * repository url is used only when there is no downloads block, so a downloads block
         * without an artifact yields null and the library is skipped.
         */
        return downloads?.artifact?.let { it.copy(path = it.path ?: path) }
            ?: if (downloads == null && url != null) Artifact(url.trimEnd('/') + "/" + path, sha1, path) else null
    }
}

@Serializable
internal data class Rule(val action: String, val os: Os? = null, val features: JsonObject? = null) {
    @Serializable
    data class Os(val name: String? = null, val arch: String? = null)
}

@Serializable
internal data class AssetIndex(val objects: Map<String, Asset>) {
    @Serializable
    data class Asset(val hash: String)
}

/** This system as version files name it: "windows", "osx" or "linux". */
internal val osName: String = System.getProperty("os.name").lowercase().let {
    // Any name containing neither win nor mac counts as linux.
    when {
        "win" in it -> "windows"
        "mac" in it -> "osx"
        else -> "linux"
    }
}

/** Whether [rules] allow this system; rules on features (demo, resolution, quick play) never match. */
internal fun allowed(rules: List<Rule>?): Boolean = rules == null || rules.fold(false) { allow, rule ->
    val os = rule.os
    // A rule without os matches every system, and the architecture must equal os.arch exactly.
    val matches = rule.features == null &&
        (os?.name ?: osName) == osName && (os?.arch ?: System.getProperty("os.arch")) == System.getProperty("os.arch")
    // The last matching rule decides, starting from disallowed. [allow, disallow os=osx] allows
    // linux but not osx, and a list with no matching rule disallows.
    if (matches) rule.action == "allow" else allow
}

/** GETs [url] as text; any answer but 200 fails. */
internal suspend fun LauncherService.getText(url: String): String {
    // A string that is not a valid URI throws before any request is made.
    val response = http.sendAsync(HttpRequest.newBuilder(URI(url)).GET().build(), HttpResponse.BodyHandlers.ofString()).await()
    // Any other status throws IllegalStateException carrying the code and the url.
    check(response.statusCode() == 200) { "HTTP ${response.statusCode()}: $url" }
    return response.body()
}

/**
 * The type is reified so the decoder knows T at runtime.
 */
internal suspend inline fun <reified T> LauncherService.getJson(url: String): T = json.decodeFromString<T>(getText(url))

/** The game's files in the game-files folder: version files, client jars, libraries and assets. */
internal class GameFiles(private val service: LauncherService) {
    fun defaultMetaDir(): Path = AppDirs.dataDir().resolve("minecraft")

    // A folder set in the storage settings wins over the default.
    fun metaDir(): Path = service.config.value.storage.minecraftMetaDir?.let { Path.of(it) } ?: defaultMetaDir()

    fun versionFile(id: String): Path = metaDir().resolve("versions/$id/$id.json")

    fun clientJar(id: String): Path = metaDir().resolve("versions/$id/$id.jar")

    fun libraryDir(): Path = metaDir().resolve("libraries")

    fun assetsDir(): Path = metaDir().resolve("assets")

    private fun indexFile(id: String): Path = assetsDir().resolve("indexes/$id.json")

    /** The version file (or profile) [id] on disk, or null. */
    fun local(id: String): VersionFile? =
        runCatching { service.json.decodeFromString<VersionFile>(Files.readString(versionFile(id))) }.getOrNull()

    // The manifest is fetched anew on every call; nothing caches it.
    suspend fun manifest(): VersionManifest = service.getJson(service.config.value.endpoints.versionManifest)

    /** Downloads version [id]: its file, client jar, libraries, asset index and assets; intact files stay. */
    suspend fun install(id: String): VersionFile {
        val entry = manifest().versions.firstOrNull { it.id == id } ?: error("Unknown game version $id")
        val downloader = service.downloader()
        // The version file comes first because everything else to fetch is read from it; a copy
        // already matching the manifest's sha1 stays.
        downloader.download(DownloadRequest("version $id", entry.url, versionFile(id), sha1 = entry.sha1))
        val version = local(id) ?: error("Unreadable version file $id")
        // The index is fetched before requests(), which reads it from disk to list the asset
        // objects; without it no objects would be listed.
        version.assetIndex?.let { downloader.download(DownloadRequest("asset index ${it.id}", it.url, indexFile(it.id), sha1 = it.sha1)) }
        download(requests(version))
        return version
    }

    // Progress goes to the service as the fraction of finished files and is cleared once all have
    // finished.
    suspend fun download(requests: List<DownloadRequest>) {
        service.downloader().downloadAll(requests) { done, total -> service.setProgress(done.toFloat() / total) }
        service.setProgress(null)
    }

    /** Whether version [id] and everything it needs is on disk (no checksums: cheap). */
    fun isReady(id: String): Boolean = local(id)?.let { present(requests(it)) } == true

    // Checks existence only, so a truncated or corrupt file still counts.
    fun present(requests: List<DownloadRequest>) = requests.all { Files.exists(it.target) }

    // The order is client jar, libraries, asset index, then one request per asset object. A
    // missing index file leaves out the objects, but the index's own request keeps present()
    // false.
    private fun requests(version: VersionFile): List<DownloadRequest> = buildList {
        version.downloads?.client?.let { add(DownloadRequest("client ${version.id}", it.url, clientJar(version.id), sha1 = it.sha1)) }
        addAll(libraryRequests(version))
        version.assetIndex?.let { ref ->
            add(DownloadRequest("asset index ${ref.id}", ref.url, indexFile(ref.id), sha1 = ref.sha1))
            val index = runCatching { service.json.decodeFromString<AssetIndex>(Files.readString(indexFile(ref.id))) }.getOrNull()
            // Assets sharing a hash are fetched once. Each object lives under the first two
            // characters of its hash, so "ab12…" goes to objects/ab/ab12…, and the hash itself is
            // checked as its sha1.
            index?.objects?.values?.distinct()?.forEach { (hash) ->
                val path = "${hash.take(2)}/$hash"
                add(DownloadRequest(hash, "${service.config.value.endpoints.assets}/$path", assetsDir().resolve("objects/$path"), sha1 = hash))
            }
        }
    }

    /** The libraries of [version] this system needs. */
    fun libraryRequests(version: VersionFile): List<DownloadRequest> =
        version.libraries.filter { allowed(it.rules) }.mapNotNull { lib ->
            lib.artifact()?.let { DownloadRequest(lib.name, it.url, libraryDir().resolve(it.path!!), sha1 = it.sha1) }
        }

    /** [list] with the rules applied: the arguments for this system. */
    fun args(list: List<JsonElement>): List<String> = list.flatMap { arg ->
        if (arg is JsonPrimitive) return@flatMap listOf(arg.content)
        // Plain strings are kept as they are; objects are kept only when their rules allow this
        // system.
        val rules = arg.jsonObject["rules"]?.let { service.json.decodeFromJsonElement<List<Rule>>(it) }
        val value = arg.jsonObject["value"]
        // A value is one string or an array of strings. An argument guarded by a feature rule,
        // such as a demo flag, is always dropped.
        if (value == null || !allowed(rules)) emptyList() else (value as? JsonArray ?: listOf(value)).map { it.jsonPrimitive.content }
    }
}
