/*
 * Drives InstallProgressPanel and HomeLaunchHero through Compose state changed after setContent,
 * so each assignment recomposes the component before the next lookup. The panel must show cancel
 * only when allowed, and the hero's main button must follow the account, busy and running flags
 * with matching labels and enabled state.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.dorravo.launcher.auth.Account
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.launch.Readiness
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.ui.i18n.stringsRu
import dev.dorravo.launcher.update.ServerStatus
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.Rule

class ComponentsRuleTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun downloadPanelShowsCancelOnlyWhenCancelable() {
        // Held in Compose state, so setting it later recomposes the panel with the cancel button.
        var cancelable by mutableStateOf(false)
        var cancels = 0
        rule.setContent {
            InstallProgressPanel(title = "pack.zip", progress = 0.5f, visible = true, showCancel = cancelable, onCancel = { cancels++ })
        }
        rule.onNodeWithText(stringsRu.cancelOperation).assertDoesNotExist()
        cancelable = true
        rule.onNodeWithText(stringsRu.cancelOperation).performClick()
        assertEquals(1, cancels)
    }

    @Test
    fun playButtonFollowsAccountBusyAndRunningGame() {
        val player = Account("Steve", "uuid-1", "token")
        var account by mutableStateOf<Account?>(null)
        var busy by mutableStateOf(false)
        var running by mutableStateOf(false)
        var plays = 0
        var logins = 0
        rule.setContent {
            HomeLaunchHero(
                instance = LauncherInstance("default", "Pack", "1.21.1", LoaderType.FABRIC, "0.16.9", Path.of("game")),
                gameServerAddress = "localhost:25565",
                serverStatus = ServerStatus(),
                serverStatusLoading = false,
                account = account,
                readiness = Readiness(java = true, minecraft = true, fabric = true, pack = true),
                isBusy = busy,
                isGameRunning = running,
                hasMultipleModpacks = false,
                autoConnectEnabled = false,
                onPlay = { plays++ },
                onRepair = {},
                onLogin = { logins++ },
                onOpenSettings = {},
            )
        }
        // With no account the button asks to log in, and its click calls onLogin rather than
        // onPlay.
        rule.onNodeWithText(stringsRu.playButtonLogin).assertIsEnabled().performClick()
        assertEquals(1 to 0, logins to plays)
        account = player
        // Once an account is present, the same button launches the game.
        rule.onNodeWithText(stringsRu.playButtonLaunch).assertIsEnabled().performClick()
        assertEquals(1 to 1, logins to plays)
        busy = true
        rule.onNodeWithText(stringsRu.playButtonBusy).assertIsNotEnabled()
        // Busy is cleared first so the running state is seen on its own.
        busy = false
        running = true
        rule.onNodeWithText(stringsRu.playButtonRunning).assertIsNotEnabled()
    }
}
