/*
 * Builds in memory a version manifest, version JSONs, client jar, libraries, asset index, Fabric
 * loader profiles and jars, and Java runtime archives, so a launcher can install and start
 * StandInGame. The top-level sha1, toJson, jar and send helpers are shared with the other stubs.
 */
package dev.dorravo.launcher.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Stand-in for the game's file servers (version manifest, version files, client jar, libraries, assets), the loader metadata and the Java runtime download. */
object GameFilesStub {
    private val releases = listOf("1.21.1", "1.20.1")
    private val mainClass = StandInGame::class.java.name

    /** The client jar: the stand-in game's own compiled class. */
    private val clientJar by lazy {
        jar(mapOf(mainClass.replace('.', '/') + ".class" to StandInGame::class.java.getResourceAsStream("StandInGame.class")!!.readBytes()))
    }
    private val assets = listOf("minecraft/lang/en_us.json", "icons/icon_16x16.png").associateWith { "asset $it".toByteArray() }

    private class Lib(val name: String, val path: String, val bytes: ByteArray, val os: String? = null)

    /** The Kotlin runtime the stand-in game needs, and a native jar for each system (only this one's is fetched). */
    private val libraries by lazy {
        val v = KotlinVersion.CURRENT.toString()
        val stdlib = Path.of(KotlinVersion::class.java.protectionDomain.codeSource.location.toURI())
        listOf(Lib("org.jetbrains.kotlin:kotlin-stdlib:$v", "org/jetbrains/kotlin/kotlin-stdlib/$v/kotlin-stdlib-$v.jar", Files.readAllBytes(stdlib))) +
            listOf("linux", "osx", "windows").map { os ->
                Lib("dev.dorravo.standin:natives:1.0:natives-$os", "dev/dorravo/standin/natives/1.0/natives-1.0-natives-$os.jar", jar(mapOf("$os.txt" to os.toByteArray())), os)
            }
    }

    private fun rule(key: String, value: Map<String, Any>) = listOf(mapOf("action" to "allow", key to value))

    private fun index() = toJson(mapOf("objects" to assets.mapValues { (_, b) -> mapOf("hash" to sha1(b), "size" to b.size) })).toString().toByteArray()

    private fun version(base: String, id: String) = toJson(
        mapOf(
            "id" to id, "type" to "release", "mainClass" to mainClass, "javaVersion" to mapOf("majorVersion" to 17), "assets" to "17",
            "assetIndex" to mapOf("id" to "17", "url" to "$base/mc/indexes/17.json", "sha1" to sha1(index())),
            "downloads" to mapOf("client" to mapOf("url" to "$base/mc/client/$id.jar", "sha1" to sha1(clientJar))),
            "libraries" to libraries.map { l ->
                val artifact = mapOf("path" to l.path, "url" to "$base/mc/libraries/${l.path}", "sha1" to sha1(l.bytes))
                mapOf("name" to l.name, "downloads" to mapOf("artifact" to artifact), "rules" to l.os?.let { rule("os", mapOf("name" to it)) })
            },
            "arguments" to mapOf(
                "game" to listOf(
                    "--username", "\${auth_player_name}", "--version", "\${version_name}", "--gameDir", "\${game_directory}",
                    "--assetsDir", "\${assets_root}", "--assetIndex", "\${assets_index_name}", "--uuid", "\${auth_uuid}",
                    "--accessToken", "\${auth_access_token}", mapOf("rules" to rule("features", mapOf("is_demo_user" to true)), "value" to "--demo"),
                ),
                "jvm" to listOf(
                    mapOf("rules" to rule("os", mapOf("name" to "osx")), "value" to listOf("-XstartOnFirstThread")),
                    "-Dstandin.launcher=\${launcher_name}-\${launcher_version}", "-Djava.library.path=\${natives_directory}", "-cp", "\${classpath}",
                ),
            ),
        ),
    ).toString().toByteArray()

    private fun loaderJar(version: String) = jar(mapOf("fabric.mod.json" to """{"id":"fabricloader","version":"$version"}""".toByteArray()))

    private fun profile(base: String, game: String, loader: String) = toJson(
        mapOf(
            "id" to "fabric-loader-$loader-$game", "inheritsFrom" to game, "type" to "release", "mainClass" to mainClass,
            "arguments" to mapOf("game" to emptyList<String>(), "jvm" to listOf("-Dstandin.loader=fabric-$loader")),
            "libraries" to listOf(mapOf("name" to "net.fabricmc:fabric-loader:$loader", "url" to "$base/fabric/maven/", "sha1" to sha1(loaderJar(loader)))),
        ),
    ).toString().toByteArray()

    /** A Java runtime folder as a tar.gz: a `release` naming [major] and a `bin/java` handing on to this machine's java. */
    private fun javaArchive(major: Int): ByteArray {
        val dir = Files.createTempDirectory("standin-java")
        val home = Files.createDirectories(dir.resolve("jdk-$major-jre/bin")).parent
        Files.writeString(home.resolve("release"), "JAVA_VERSION=\"$major.0.1\"\n")
        val java = Files.writeString(home.resolve("bin/java"), "#!/bin/sh\nexec \"${System.getProperty("java.home")}/bin/java\" \"\$@\"\n")
        java.toFile().setExecutable(true)
        val archive = dir.resolve("java.tar.gz")
        ProcessBuilder("tar", "-czf", archive.toString(), "-C", dir.toString(), home.fileName.toString()).start().waitFor()
        return Files.readAllBytes(archive).also { dir.toFile().deleteRecursively() }
    }

    fun register(server: HttpServer, base: String) {
        server.createContext("/mc/") { ex ->
            val path = ex.requestURI.path.removePrefix("/mc/")
            val id = path.substringAfterLast('/').substringBeforeLast('.')
            ex.send(
                when {
                    path == "version_manifest_v2.json" -> toJson(
                        mapOf(
                            "latest" to mapOf("release" to releases[0], "snapshot" to releases[0]),
                            "versions" to releases.map { mapOf("id" to it, "type" to "release", "url" to "$base/mc/v1/$it.json", "sha1" to sha1(version(base, it))) },
                        ),
                    ).toString().toByteArray()
                    path.startsWith("v1/") && id in releases -> version(base, id)
                    path.startsWith("client/") && id in releases -> clientJar
                    path == "indexes/17.json" -> index()
                    else -> libraries.find { "libraries/${it.path}" == path }?.bytes
                },
            )
        }
        // Mojang serves objects under a two-character hash prefix folder; this stub checks only
        // the last path segment, so any prefix matches.
        server.createContext("/assets/") { ex -> ex.send(assets.values.find { sha1(it) == ex.requestURI.path.substringAfterLast('/') }) }
        server.createContext("/fabric/") { ex ->
            // v2/versions/loader/<game>/<loader>/profile/json, maven/net/fabricmc/fabric-loader/<loader>/fabric-loader-<loader>.jar
            val p = ex.requestURI.path.removePrefix("/fabric/").split('/')
            ex.send(
                when {
                    // Any loader version is accepted, and the profile lists only the loader,
                    // whereas Fabric's profile also lists intermediary and other libraries.
                    p.size == 7 && p[5] == "profile" && p[3] in releases -> profile(base, p[3], p[4])
                    p.size == 6 && p[0] == "maven" && p[5] == "fabric-loader-${p[4]}.jar" -> loaderJar(p[4])
                    else -> null
                },
            )
        }
        // The Adoptium API answers with a redirect to the archive; this stub sends a tar.gz itself
        // and ignores the os, arch and image segments, so every system gets the same shell-script
        // runtime.
        server.createContext("/java/v3/binary/latest/") { ex ->
            // <major>/ga/<os>/<arch>/jre/hotspot/normal/eclipse
            ex.send(ex.requestURI.path.removePrefix("/java/v3/binary/latest/").substringBefore('/').toIntOrNull()?.let(::javaArchive))
        }
    }
}

internal fun sha1(bytes: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

/** Maps, lists, strings, numbers and booleans as JSON. */
internal fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is List<*> -> JsonArray(value.map(::toJson))
    else -> error("No JSON for $value")
}

/** A jar of [entries], the same bytes each time. */
internal fun jar(entries: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
    JarOutputStream(out).use { jar ->
        for ((name, bytes) in entries) {
            jar.putNextEntry(JarEntry(name).apply { time = 0 })
            jar.write(bytes)
        }
    }
}.toByteArray()

/** Answers 200 with [body], or 404 when it is null. */
internal fun HttpExchange.send(body: ByteArray?, type: String = "application/octet-stream") {
    if (body == null) {
        sendResponseHeaders(404, -1)
    } else {
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(200, body.size.toLong())
        responseBody.write(body)
    }
    close()
}
