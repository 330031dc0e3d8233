package dev.dorravo.launcher.auth

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.StandInFixture
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AccountsTest {
    private val service = StandInFixture.service()
    /**
     * For example "p3f9a1c2e": a leading letter plus eight UUID characters, nine in all.
     */
    private val nick = "p" + UUID.randomUUID().toString().take(8)

    /** Opens the session's deep link and confirms it as Telegram user [user], like the player in a browser. */
    private fun confirm(session: TgSessionResponse, user: String) {
        val http = HttpClient.newHttpClient()
        // Fetching the page first checks that the link serves a form before the confirmation is
        // posted to the same address.
        val page = http.send(HttpRequest.newBuilder(URI(session.deepLink)).build(), HttpResponse.BodyHandlers.ofString())
        assertContains(page.body(), "<form")
        // Values go in without URL encoding, which suits the letters, digits and underscores used
        // here.
        val post = HttpRequest.newBuilder(URI(session.deepLink))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("code=${session.code}&user=$user"))
            .build()
        assertEquals(200, http.send(post, HttpResponse.BodyHandlers.ofString()).statusCode())
    }

    @Test
    fun registerThenLogInAndRestoreAfterRestart() = runBlocking {
        assertEquals(nick, service.registerHorizonAccount(nick, "password1", "password1").username)
        service.logoutHorizonAccount()
        assertNull(service.accountStore.currentAccount.value)
        assertEquals(nick, service.loginHorizonAccount(nick, "password1").username)
        assertTrue(service.isServerAuthenticated())

        // Built without the fixture, it reuses the hf.home value set for this test, so it reads
        // the same folder and the saved account.
        val restarted = LauncherService()
        withTimeout(10_000) { restarted.startup.first { it.ready } }
        assertEquals(nick, restarted.accountStore.currentAccount.value?.username)
        assertTrue(restarted.isServerAuthenticated())
    }

    @Test
    fun savedSessionUncheckedAtStartCountsOnceTheBackendAcceptsIt() = runBlocking {
        service.registerHorizonAccount(nick, "password1", "password1")
        val endpoints = service.config.value.endpoints
        // Nothing listens on port 1, so the restarted service cannot check the saved session at
        // startup.
        service.saveConfig(service.config.value.copy(endpoints = endpoints.copy(backend = "http://localhost:1")))
        val restarted = LauncherService()
        withTimeout(30_000) { restarted.startup.first { it.ready } }
        assertFalse(restarted.isServerAuthenticated())
        restarted.saveConfig(restarted.config.value.copy(endpoints = endpoints))
        // With the real endpoints back, refreshing the profile reaches the backend and lets it
        // accept the saved session.
        restarted.refreshPlayerProfile()
        assertTrue(restarted.isServerAuthenticated())
    }

    @Test
    fun wrongPasswordGivesServerMessage() = runBlocking {
        service.registerHorizonAccount(nick, "password1", "password1")
        val e = assertFailsWith<LauncherAuthException> { service.loginHorizonAccount(nick, "password2") }
        // The server's own text is passed through as userMessage unchanged.
        assertEquals("Неверное имя или пароль", e.userMessage)
    }

    @Test
    fun registrationRechecksConfirmationAndLength() = runBlocking {
        assertFailsWith<LauncherAuthException> { service.registerHorizonAccount(nick, "password1", "password2") }
        // Five characters is refused by length even though the confirmation matches.
        assertFailsWith<LauncherAuthException> { service.registerHorizonAccount(nick, "short", "short") }
        assertNull(service.accountStore.currentAccount.value)
    }

    @Test
    fun telegramLoginConfirmedThroughDeepLink() = runBlocking {
        val register = service.startTgSession("register", nick)
        confirm(register, "tg_$nick")
        assertEquals(nick, service.completeTgSession(register.code).username)
        service.logoutHorizonAccount()

        // No username here, unlike the registration session, so the server finds the account from
        // the Telegram user.
        val login = service.startTgSession("login")
        // Started before confirming, so completeTgSession has to wait for the confirmation rather
        // than find it already done.
        val waiting = async(Dispatchers.IO) { service.completeTgSession(login.code) }
        confirm(login, "tg_$nick")
        assertEquals(nick, withTimeout(10_000) { waiting.await() }.username)
        assertTrue(service.isServerAuthenticated())
    }

    @Test
    fun telegramUserWithoutAccountNeedsUsername() = runBlocking {
        val login = service.startTgSession("login")
        confirm(login, "tg_new_$nick")
        // This Telegram user has no account, so completion asks for a username and signs nobody
        // in.
        assertFailsWith<NeedUsernameException> { service.completeTgSession(login.code) }
        assertNull(service.accountStore.currentAccount.value)
    }

    @Test
    fun usernameValidatorOutcomes() {
        assertEquals(UsernameStatus.Empty, UsernameValidator.validate("  "))
        assertEquals(UsernameStatus.InvalidFormat, UsernameValidator.validate("ab"))
        assertEquals(UsernameStatus.Reserved, UsernameValidator.validate("Admin"))
        // Ready carries the name trimmed of its surrounding spaces.
        assertEquals(UsernameStatus.Ready("Steve_01"), UsernameValidator.validate(" Steve_01 "))
    }
}
