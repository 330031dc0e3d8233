/*
 * Serves the pack list from an in-memory map of id to version, which publish() changes, and
 * generates each version's file list and files from its id and version.
 */
package dev.dorravo.launcher.stubs

import com.sun.net.httpserver.HttpServer
import java.util.concurrent.ConcurrentHashMap

/** Stand-in for the backend's pack catalog and pack files: `/api/packs`, `/api/packs/<id>/<version>` and its `files/<path>`. */
object PackCatalogStub {
    private val versions = ConcurrentHashMap(mapOf("default" to "1.0.0", "creative" to "1.0.0"))

    /** Makes [version] the catalog's current version of pack [id]. */
    fun publish(id: String, version: String) {
        versions[id] = version
    }

    private fun pack(id: String, version: String) = mapOf(
        "id" to id, "name" to if (id == "default") "Server" else id.replaceFirstChar { it.uppercase() }, "version" to version,
        "gameVersion" to "1.21.1", "loader" to "FABRIC", "loaderVersion" to "0.16.5",
    )

    /** The files of a pack version, generated from its id and version. */
    private fun files(id: String, version: String) = mapOf(
        "mods/$id-core-$version.jar" to jar(mapOf("fabric.mod.json" to """{"id":"$id-core","version":"$version"}""".toByteArray())),
        "config/$id.properties" to "pack=$id\nversion=$version\n".toByteArray(),
    )

    fun register(server: HttpServer, base: String) {
        server.createContext("/api/packs") { ex ->
            val p = ex.requestURI.path.removePrefix("/api/packs").trim('/').split('/', limit = 4)
            val known = versions.containsKey(p[0])
            val json = when {
                p == listOf("") -> versions.toSortedMap().map { (id, v) -> pack(id, v) }
                p.size == 2 && known -> mapOf(
                    "files" to files(p[0], p[1]).map { (path, bytes) ->
                        mapOf("path" to path, "url" to "$base/api/packs/${p[0]}/${p[1]}/files/$path", "sha1" to sha1(bytes))
                    },
                )
                else -> null
            }
            if (p.size == 4 && known && p[2] == "files") ex.send(files(p[0], p[1])[p[3]])
            else ex.send(json?.let { toJson(it).toString().toByteArray() }, "application/json")
        }
    }
}
