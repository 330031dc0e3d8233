/*
 * Serves account, Telegram sign-in, profile, server status and release endpoints on a JDK
 * HttpServer, with all state kept in memory maps. Players are keyed by lower-cased name, bearer
 * tokens map to players, and pending Telegram codes map to sessions. route() wraps each handler:
 * any exception becomes a 400 ApiError, and a body starting with '<' is sent as HTML. For Telegram
 * sign-in, start issues a code, the confirm page attaches a Telegram user to it, and polling then
 * signs in the linked player or, in register mode, creates one. Passwords are stored as
 * salt:SHA-256, and tokens are random hex that last only as long as the process.
 */
package dev.dorravo.launcher.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import dev.dorravo.launcher.auth.ApiError
import dev.dorravo.launcher.auth.Credentials
import dev.dorravo.launcher.auth.LauncherRelease
import dev.dorravo.launcher.auth.SignedIn
import dev.dorravo.launcher.auth.TgSessionResponse
import dev.dorravo.launcher.auth.TgSessionState
import dev.dorravo.launcher.auth.TgStart
import dev.dorravo.launcher.auth.UsernameStatus
import dev.dorravo.launcher.auth.UsernameValidator
import dev.dorravo.launcher.profile.PlayerProfileSnapshot
import dev.dorravo.launcher.update.LauncherReleaseAsset
import dev.dorravo.launcher.update.ServerStatus
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.isRegularFile
import kotlinx.serialization.json.Json

/**
 * Stand-in for the launcher's own backend: accounts, Telegram confirmation page, profile, server status and launcher releases.
 * A release is offered when the system properties `stub.release.version` and `stub.release.dir` are set: its file is a
 * zip of that folder, built when requested.
 */
object BackendStub {
    private class Player(val name: String, val passwordHash: String?, val telegramUser: String?) {
        val uuid: String = UUID.nameUUIDFromBytes("player:$name".toByteArray()).toString()
        val registeredAt: String = LocalDate.now().toString()
    }

    private class TgSession(val mode: String, val nick: String?) {
        @Volatile var telegramUser: String? = null
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val random = SecureRandom()
    private val players = ConcurrentHashMap<String, Player>()
    private val tokens = ConcurrentHashMap<String, Player>()
    private val tgSessions = ConcurrentHashMap<String, TgSession>()

    fun register(server: HttpServer, base: String) {
        route(server, "/api/auth/register") { ex ->
            val c = json.decodeFromString<Credentials>(body(ex))
            if (UsernameValidator.validate(c.username) != UsernameStatus.Ready(c.username)) return@route fail(400, "Недопустимое имя игрока")
            val player = Player(c.username, hash(c.password, hex(8)), null)
            if (players.putIfAbsent(c.username.lowercase(), player) != null) return@route fail(409, "Имя уже занято")
            200 to json.encodeToString(signIn(player))
        }
        route(server, "/api/auth/login") { ex ->
            val c = json.decodeFromString<Credentials>(body(ex))
            val player = players[c.username.lowercase()]
            val stored = player?.passwordHash ?: return@route fail(401, "Неверное имя или пароль")
            if (hash(c.password, stored.substringBefore(':')) != stored) return@route fail(401, "Неверное имя или пароль")
            200 to json.encodeToString(signIn(player))
        }
        route(server, "/api/auth/session") { ex ->
            val player = bearer(ex) ?: return@route fail(401, "Сессия истекла")
            200 to json.encodeToString(SignedIn(player.name, player.uuid, ""))
        }
        route(server, "/api/auth/logout") { ex ->
            ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(tokens::remove)
            200 to "{}"
        }
        route(server, "/api/auth/tg/start") { ex ->
            val start = json.decodeFromString<TgStart>(body(ex))
            if (start.mode == "register") {
                val nick = start.nick.orEmpty()
                if (UsernameValidator.validate(nick) != UsernameStatus.Ready(nick)) return@route fail(400, "Недопустимое имя игрока")
                if (players.containsKey(nick.lowercase())) return@route fail(409, "Имя уже занято")
            } else if (start.mode != "login") {
                return@route fail(400, "Неизвестный режим: ${start.mode}")
            }
            val code = hex(8)
            tgSessions[code] = TgSession(start.mode, start.nick)
            200 to json.encodeToString(TgSessionResponse(code, "$base/tg/confirm?code=$code", "launcher_auth_bot"))
        }
        route(server, "/api/auth/tg/session/") { ex ->
            val code = ex.requestURI.path.substringAfterLast('/')
            val session = tgSessions[code] ?: return@route fail(404, "Сессия входа не найдена")
            val user = session.telegramUser ?: return@route 200 to json.encodeToString(TgSessionState("pending"))
            tgSessions.remove(code)
            val player = players.values.firstOrNull { it.telegramUser == user }
                ?: if (session.mode == "register") {
                    val created = Player(session.nick!!, null, user)
                    if (players.putIfAbsent(created.name.lowercase(), created) != null) return@route fail(409, "Имя уже занято")
                    created
                } else {
                    return@route 200 to json.encodeToString(TgSessionState("need_username"))
                }
            200 to json.encodeToString(TgSessionState("confirmed", signIn(player)))
        }
        // The page the bot's deep link opens: the player gives a Telegram user and confirms.
        route(server, "/tg/confirm") { ex ->
            val params = form(ex.requestURI.rawQuery) + form(body(ex))
            val code = params["code"].orEmpty()
            val session = tgSessions[code] ?: return@route 404 to page("Сессия входа не найдена или уже завершена.")
            val user = params["user"]?.trim().orEmpty()
            if (user.isEmpty()) {
                return@route 200 to page(
                    """<form method="post"><input type="hidden" name="code" value="$code">
                    |<label>Telegram: <input name="user"></label> <button type="submit">Подтвердить</button></form>""".trimMargin(),
                )
            }
            session.telegramUser = user
            200 to page("Вход подтверждён. Вернитесь в лаунчер.")
        }
        route(server, "/api/profile") { ex ->
            val player = bearer(ex) ?: return@route fail(401, "Сессия истекла")
            200 to json.encodeToString(
                PlayerProfileSnapshot(player.name, player.registeredAt, telegramLinked = player.telegramUser != null),
            )
        }
        route(server, "/api/server/status") {
            200 to json.encodeToString(ServerStatus(online = true, players = tokens.values.toSet().size, maxPlayers = 100))
        }
        route(server, "/api/launcher/release") { ex ->
            val (version, zip) = release() ?: return@route 204 to ""
            val channel = form(ex.requestURI.rawQuery)["channel"].orEmpty()
            val filename = "launcher-$version.zip"
            val digest = MessageDigest.getInstance("SHA-256").digest(zip).joinToString("") { "%02x".format(it) }
            val asset = LauncherReleaseAsset(channel, filename, "$base/api/launcher/files/$filename", digest)
            200 to json.encodeToString(LauncherRelease(version, LocalDate.now().toString(), asset = asset))
        }
        server.createContext("/api/launcher/files/") { ex ->
            val release = release()?.takeIf { ex.requestURI.path.endsWith("/launcher-${it.first}.zip") }
            ex.sendResponseHeaders(if (release == null) 404 else 200, release?.second?.size?.toLong() ?: -1)
            ex.responseBody.use { out -> release?.let { out.write(it.second) } }
        }
    }

    private fun route(server: HttpServer, path: String, handler: (HttpExchange) -> Pair<Int, String>) {
        server.createContext(path) { ex ->
            val (status, text) = runCatching { handler(ex) }.getOrElse { fail(400, it.message ?: "Bad request") }
            val bytes = text.toByteArray()
            ex.responseHeaders.add("Content-Type", if (text.startsWith("<")) "text/html; charset=utf-8" else "application/json")
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun fail(status: Int, message: String) = status to json.encodeToString(ApiError(message))

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().decodeToString()

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
        }

    private fun page(content: String) = "<!doctype html><html><body>$content</body></html>"

    private fun bearer(ex: HttpExchange): Player? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let(tokens::get)

    private fun signIn(player: Player): SignedIn = hex(16).let {
        tokens[it] = player
        SignedIn(player.name, player.uuid, it)
    }

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    /** "salt:sha256(salt + password)". */
    private fun hash(password: String, salt: String): String =
        "$salt:" + MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    /** The configured release's version and the zip of its folder, or null when none is configured. */
    private fun release(): Pair<String, ByteArray>? {
        val version = System.getProperty("stub.release.version") ?: return null
        val dir = Path.of(System.getProperty("stub.release.dir") ?: return null)
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            Files.walk(dir).use { files ->
                files.filter { it.isRegularFile() }.sorted().forEach { file ->
                    zip.putNextEntry(ZipEntry(dir.relativize(file).joinToString("/")).apply { time = Files.getLastModifiedTime(file).toMillis() })
                    Files.copy(file, zip)
                    zip.closeEntry()
                }
            }
        }
        return version to bytes.toByteArray()
    }
}
