/*
 * Builds every request from the backend address in the current settings plus a path, sends it
 * through the service's shared HTTP client, and decodes the JSON with the service's settings. send
 * only performs the call, while request adds check, which turns any non-2xx status into a
 * LauncherAuthException, and returns the body. Sign-in calls turn the answer into an Account. The
 * Telegram flow polls its session until it is confirmed, needs a name or times out.
 */
package dev.dorravo.launcher.auth

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.profile.PlayerProfileSnapshot
import dev.dorravo.launcher.update.InstallChannel
import dev.dorravo.launcher.update.LauncherReleaseAsset
import dev.dorravo.launcher.update.ServerStatus
import dev.dorravo.launcher.update.UpdateApplyMode
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.serialization.Serializable

/**
 * Telegram confirmation is polled once a second up to TG_POLL_LIMIT times, so about five minutes
 * plus request time pass before it gives up.
 */
private const val TG_POLL_INTERVAL_MS = 1_000L
private const val TG_POLL_LIMIT = 300

/** The launcher's backend at `config.endpoints.backend`: JSON over HTTP, the player's token as a bearer token. */
internal class BackendClient(private val service: LauncherService) {
    suspend fun login(username: String, password: String): Account =
        account(request("/api/auth/login", body = service.json.encodeToString(Credentials(username, password))))

    suspend fun register(username: String, password: String): Account =
        account(request("/api/auth/register", body = service.json.encodeToString(Credentials(username, password))))

    /** Whether the backend still accepts [token]; false when it answers 401. */
    suspend fun sessionValid(token: String): Boolean {
        // Uses send rather than request, so a 401 reads as an expired session instead of throwing.
        // Any other error status still throws through check.
        val response = send("/api/auth/session", token)
        if (response.statusCode() == 401) return false
        check(response)
        return true
    }

    suspend fun logout(token: String) {
        // The empty JSON body makes this a POST, and the answer's body is ignored.
        request("/api/auth/logout", token, body = "{}")
    }

    suspend fun startTgSession(mode: String, nick: String?): TgSessionResponse =
        service.json.decodeFromString(request("/api/auth/tg/start", body = service.json.encodeToString(TgStart(mode, nick))))

    /** Polls the session [code] until the player confirmed it through its deep link. */
    suspend fun awaitTgSession(code: String): Account {
        repeat(TG_POLL_LIMIT) {
            val state = service.json.decodeFromString<TgSessionState>(request("/api/auth/tg/session/$code"))
            // A pending or any other status waits and polls again. A confirmed answer without an
            // account fails checkNotNull.
            when (state.status) {
                "confirmed" -> return checkNotNull(state.account).toAccount()
                "need_username" -> throw NeedUsernameException()
            }
            delay(TG_POLL_INTERVAL_MS)
        }
        throw LauncherAuthException("Telegram confirmation timed out")
    }

    suspend fun profile(token: String): PlayerProfileSnapshot = service.json.decodeFromString(request("/api/profile", token))

    suspend fun serverStatus(): ServerStatus = service.json.decodeFromString(request("/api/server/status"))

    /** The latest release with the asset of [channel], or null when there is none (204). */
    suspend fun latestRelease(channel: InstallChannel): LauncherRelease? =
        request("/api/launcher/release?channel=${channel.assetId}").takeIf { it.isNotBlank() }
            ?.let { service.json.decodeFromString(it) }

    private fun account(body: String): Account = service.json.decodeFromString<SignedIn>(body).toAccount()

    /**
     * Only these three fields are copied; type keeps its default HORIZON.
     */
    private fun SignedIn.toAccount() = Account(username, uuid, token)

    private suspend fun request(path: String, token: String? = null, body: String? = null): String =
        send(path, token, body).also(::check).body()

    private suspend fun send(path: String, token: String? = null, body: String? = null): HttpResponse<String> {
        // trimEnd stops a base address that ends in a slash from doubling it before path.
        val request = HttpRequest.newBuilder(URI.create(service.config.value.endpoints.backend.trimEnd('/') + path))
            .timeout(Duration.ofSeconds(20))
            .header("Accept", "application/json")
            .apply { if (token != null) header("Authorization", "Bearer $token") }
            .apply { if (body != null) header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)) }
            .build()
        // await suspends until the answer arrives instead of blocking a thread, and each call is
        // bounded by the 20 s request timeout.
        return service.http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
    }

    /** Throws for an error status, with the server's `error` text as the player's message. */
    private fun check(response: HttpResponse<String>) {
        if (response.statusCode() in 200..299) return
        // An error body that isn't ApiError JSON gives a null message. For example, a 403 for
        // /api/profile without such a body becomes Backend answered 403 for /api/profile, with
        // userMessage null.
        val message = runCatching { service.json.decodeFromString<ApiError>(response.body()).error }.getOrNull()
        throw LauncherAuthException(
            "Backend answered ${response.statusCode()} for ${response.uri().path}" + message?.let { ": $it" }.orEmpty(),
            message,
        )
    }
}

/** Request body of login and register. */
@Serializable
data class Credentials(val username: String, val password: String)

/** The backend's answer to a sign-in: the player and a token for later calls. */
@Serializable
data class SignedIn(val username: String, val uuid: String, val token: String)

/** Request body of a Telegram session: [mode] "login" or "register" (with [nick]). */
@Serializable
data class TgStart(val mode: String, val nick: String? = null)

/** A Telegram session's state: "pending", "confirmed" (with [account]) or "need_username". */
@Serializable
data class TgSessionState(val status: String, val account: SignedIn? = null)

/** An error answer of the backend. */
@Serializable
data class ApiError(val error: String)

/** A launcher release with the asset for one install channel. */
@Serializable
data class LauncherRelease(
    val version: String,
    val releasedAt: String = "",
    val applyMode: UpdateApplyMode = UpdateApplyMode.TREE_REPLACE,
    val asset: LauncherReleaseAsset,
)
