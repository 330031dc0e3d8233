/*
 * Renders base components on their own. ErrorPanel's diagnostics and close actions must each reach
 * their callback once, and a busy GlowButton or a loading GhostButton must be disabled and ignore
 * clicks.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.dorravo.launcher.ui.i18n.stringsRu
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import org.junit.Rule

class BaseComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun errorPanelActionsReachTheirCallbacks() {
        var dismissed = 0
        var exported = 0
        rule.setContent {
            ErrorPanel("Boom", Path.of("logs"), onDismiss = { dismissed++ }, onExportDiagnostics = { exported++ })
        }
        rule.onNodeWithText(stringsRu.errorPanelDiagnostics).performClick()
        // After exporting, the panel swaps in the copied notice, which shows the click was
        // handled.
        rule.onNodeWithText(stringsRu.errorPanelDiagnosticsCopied).assertExists()
        rule.onNodeWithText(stringsRu.errorPanelClose).performClick()
        assertEquals(1, exported)
        assertEquals(1, dismissed)
    }

    @Test
    fun busyButtonsTakeNoClicks() {
        var clicks = 0
        rule.setContent {
            HfActionRow {
                GlowButton("glow", onClick = { clicks++ }, enabled = true, busy = true)
                GhostButton("ghost", onClick = { clicks++ }, loading = true)
            }
        }
        // A click on a disabled node is sent but does nothing, which the zero count then confirms.
        rule.onNodeWithText("glow").assertIsNotEnabled().performClick()
        rule.onNodeWithText("ghost").assertIsNotEnabled().performClick()
        assertEquals(0, clicks)
    }
}
