/*
 * Answers /content/v2 search, project, version-list, version and file requests from three fixed
 * projects. Each project has versions 1.0.0 and 1.1.0 for every loader and game version it lists.
 * Unknown paths and ids give 404. Search keeps projects whose title or description contains the
 * query and that match at least one facet in every facet group.
 */
package dev.dorravo.launcher.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Stand-in for a Modrinth-style content API: search, projects, project versions and version files. */
object ContentApiStub {
    private class Project(
        val id: String,
        val slug: String,
        val title: String,
        val type: String,
        val description: String,
        val loaders: List<String>,
        val gameVersions: List<String>,
    )

    private class Version(
        val id: String,
        val project: Project,
        val number: String,
        val loader: String,
        val gameVersion: String,
        val date: String,
    ) {
        val filename = "${project.slug}-$number+$loader-$gameVersion.${if (project.type == "mod") "jar" else "zip"}"
        val bytes = "${project.type} $id\n".repeat(64).toByteArray()
    }

    private val both = listOf("fabric", "forge")
    private val all = listOf("1.20.1", "1.21.1")
    private val projects = listOf(
        Project("P1fastrd", "fast-render", "Fast Render", "mod", "Faster chunk rendering", both, all),
        Project("P2minimp", "mini-map", "Mini Map", "mod", "A map in the corner", listOf("forge"), all),
        Project("P3softlt", "soft-light", "Soft Light", "resourcepack", "Softer light", both, listOf("1.20.1")),
    )

    private val versions = projects.flatMap { p ->
        p.gameVersions.flatMap { game ->
            p.loaders.flatMap { loader ->
                listOf("1.0.0" to "2024-03-01", "1.1.0" to "2024-09-01").map { (number, date) ->
                    Version("${p.slug}-$number-$loader-$game", p, number, loader, game, "${date}T12:00:00Z")
                }
            }
        }
    }

    /** Search facet keys and what a project answers for each. */
    private fun facetValues(p: Project, key: String): List<String> = when (key) {
        "versions" -> p.gameVersions
        "categories" -> p.loaders
        "project_type" -> listOf(p.type)
        else -> emptyList()
    }

    private const val JSON = "application/json"

    fun register(server: HttpServer, base: String) {
        val root = "/content/v2"
        server.createContext(root) { ex ->
            val path = ex.requestURI.path.removePrefix(root).trim('/').split('/')
            val query = params(ex)
            when {
                path == listOf("search") -> {
                    val text = query["query"].orEmpty()
                    val facets = query["facets"]?.let { Json.parseToJsonElement(it).jsonArray }.orEmpty()
                    val hits = projects.filter { p ->
                        (p.title + " " + p.description).contains(text, ignoreCase = true) &&
                            facets.all { group ->
                                group.jsonArray.any {
                                    val (key, value) = it.jsonPrimitive.content.split(':', limit = 2)
                                    value in facetValues(p, key)
                                }
                            }
                    }.map { hit(it) }
                    // Modrinth's search response also carries offset, limit and total_hits; this
                    // stub sends only hits and ignores paging.
                    ex.send(buildJsonObject { put("hits", JsonArray(hits)) }.toString().toByteArray(), JSON)
                }
                // This returns the search-hit shape keyed project_id, whereas Modrinth's project
                // endpoint returns a project object keyed id.
                path.size == 2 && path[0] == "project" -> project(path[1])
                    ?.let { hit(it).toString().toByteArray() }.let { ex.send(it, JSON) }
                path.size == 3 && path[0] == "project" && path[2] == "version" -> {
                    val games = query["game_versions"]?.let(::strings)
                    val loaders = query["loaders"]?.let(::strings)
                    val found = versions.filter {
                        it.project == project(path[1]) && (games == null || it.gameVersion in games) &&
                            (loaders == null || it.loader in loaders)
                    }.sortedByDescending { it.date }
                    ex.send(JsonArray(found.map { version(it, base) }).toString().toByteArray(), JSON)
                }
                path.size == 2 && path[0] == "version" -> versions.find { it.id == path[1] }
                    ?.let { version(it, base).toString().toByteArray() }.let { ex.send(it, JSON) }
                path.size == 3 && path[0] == "file" -> versions.find { it.id == path[1] && it.filename == path[2] }
                    .let { ex.send(it?.bytes) }
                else -> ex.send(null)
            }
        }
    }

    private fun project(idOrSlug: String) = projects.find { it.id == idOrSlug || it.slug == idOrSlug }

    private fun hit(p: Project) = buildJsonObject {
        put("project_id", p.id)
        put("slug", p.slug)
        put("title", p.title)
        put("description", p.description)
        put("project_type", p.type)
        put("versions", JsonArray(p.gameVersions.map(::JsonPrimitive)))
        put("categories", JsonArray(p.loaders.map(::JsonPrimitive)))
    }

    private fun version(v: Version, base: String) = buildJsonObject {
        put("id", v.id)
        put("project_id", v.project.id)
        put("version_number", v.number)
        put("loaders", JsonArray(listOf(JsonPrimitive(v.loader))))
        put("game_versions", JsonArray(listOf(JsonPrimitive(v.gameVersion))))
        put("date_published", v.date)
        // Modrinth also gives each file its size; this stub leaves it out.
        val file = buildJsonObject {
            put("url", "$base/content/v2/file/${v.id}/${v.filename}")
            put("filename", v.filename)
            put("primary", true)
            put("hashes", buildJsonObject {
                put("sha1", hex("SHA-1", v.bytes))
                put("sha512", hex("SHA-512", v.bytes))
            })
        }
        put("files", JsonArray(listOf(file)))
    }

    private fun strings(json: String): List<String> =
        Json.parseToJsonElement(json).jsonArray.map { it.jsonPrimitive.content }

    private fun hex(algorithm: String, bytes: ByteArray) =
        MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }

    private fun params(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }
}
