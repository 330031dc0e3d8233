/*
 * Checks that refreshing the player profile after registration loads the signed-in player with no
 * error, and that after logout a forced refresh leaves no profile.
 */
package dev.dorravo.launcher.profile

import dev.dorravo.launcher.StandInFixture
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

class PlayerProfileTest {
    @Test
    fun refreshFetchesSignedInPlayerAndClearsAfterLogout() = runBlocking {
        val service = StandInFixture.service()
        val nick = "p" + UUID.randomUUID().toString().take(8)
        service.registerHorizonAccount(nick, "password1", "password1")
        service.refreshPlayerProfile()
        assertEquals(nick, service.playerProfile.value?.username)
        assertNull(service.playerProfileError.value)

        service.logoutHorizonAccount()
        service.refreshPlayerProfile(force = true)
        assertNull(service.playerProfile.value)
    }
}
