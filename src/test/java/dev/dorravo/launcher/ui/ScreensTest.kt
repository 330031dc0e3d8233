/*
 * Renders the whole App on a StandInFixture service and drives it as a player would: onboarding,
 * password login and registration, log filter chips, switching language and installing content
 * from the Packs screen. Labels are looked up in stringsRu because that is what a fresh config
 * shows. waitFor polls the semantics tree until some node carries the text or the timeout runs
 * out.
 */
package dev.dorravo.launcher.ui

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.StandInFixture
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.logging.LogBuffer
import dev.dorravo.launcher.ui.i18n.stringsEn
import dev.dorravo.launcher.ui.i18n.stringsRu
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Rule

class ScreensTest {
    @get:Rule
    val rule = createComposeRule()

    private val s = stringsRu

    /** The app on a fresh data folder pointed at the stand-ins, opened on [tab]. */
    private fun open(tab: NavTab, config: LauncherConfig = LauncherConfig(onboardingComplete = true)): LauncherService =
        StandInFixture.service(config).also { service ->
            service.activeNavTab = tab.name
            rule.setContent { App(service) }
        }

    private fun waitFor(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Finds a text field by its label, since the editable node with that text is the input rather
     * than a plain caption.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun onboardingInstallsTheGameAndOpensTheMainScreen() {
        // A plain LauncherConfig leaves onboarding unfinished, so the onboarding flow shows first.
        val service = open(NavTab.Home, LauncherConfig())
        waitFor(s.onboardingContinue)
        rule.onNodeWithText(s.onboardingContinue).performClick()
        rule.onNodeWithText(s.onboardingInstallMinecraft).performClick()
        waitFor(s.onboardingStart, 60_000)
        rule.onNodeWithText(s.onboardingStart).performClick()
        // The packs tab exists only on the main screen, so seeing it means onboarding has closed.
        waitFor(s.navPacks)
        assertTrue(service.config.value.onboardingComplete)
        // Start also prepares the server pack in the background.
        rule.waitUntil(60_000) { service.readiness.value.prewarm }
    }

    @Test
    fun loginWithoutANameAsksForOne() {
        open(NavTab.Account)
        rule.onNodeWithText(s.authLoginAction).performClick()
        rule.onNodeWithText(s.authMethodPassword).performClick()
        rule.onNodeWithText(s.login).performClick()
        rule.onNodeWithText(s.usernameRequiredForLink).assertExists()
    }

    @Test
    fun registrationRefusesAShortPasswordThenSignsIn() {
        val service = open(NavTab.Account)
        val name = "Tester${System.nanoTime() % 100_000}"
        rule.onNodeWithText(s.authRegisterAction).performClick()
        rule.onNodeWithText(s.authMethodPassword).performClick()
        field(s.username).performTextInput(name)
        field(s.password).performTextInput("abc")
        field(s.passwordConfirm).performTextInput("abc")
        // "abc" is too short, so the form shows the hint instead of signing in.
        rule.onNodeWithText(s.register).performClick()
        rule.onNodeWithText(s.passwordTooShort).assertExists()
        // Replacement swaps the whole text; typing would append to "abc".
        field(s.password).performTextReplacement("long-enough")
        field(s.passwordConfirm).performTextReplacement("long-enough")
        rule.onNodeWithText(s.register).performClick()
        rule.waitUntil(10_000) { service.accountStore.currentAccount.value?.username == name }
    }

    @Test
    fun logFilterChipsCountTheirLines() {
        val service = open(NavTab.Logs)
        // Clearing only after startup is ready keeps startup lines out of the counts below.
        rule.waitUntil(10_000) { service.startup.value.ready }
        service.clearLiveLog()
        LogBuffer.append("GAME", "hello", echo = false)
        LogBuffer.info("ready")
        LogBuffer.error("broken")
        LogBuffer.append("WARN", "slow", echo = false)
        // Info takes the game line too.
        for (chip in listOf("Все (4)", "Ошибки (1)", "Предупреждения (1)", "Инфо (2)")) waitFor(chip)
    }

    @Test
    fun languageChangeIsSavedAndShown() {
        open(NavTab.Settings)
        // The option may lie below the visible area, so it is scrolled into view before the click.
        rule.onNodeWithText("English").performScrollTo().performClick()
        waitFor(stringsEn.settingsTitle)
        // Reading config.json from the data folder shows the choice was written to disk, not only
        // shown.
        val saved = Files.readString(AppDirs.dataDir().resolve("config.json"))
        assertEquals("en", Json.decodeFromString(LauncherConfig.serializer(), saved).ui.locale)
    }

    @Test
    fun packsSearchInstallsContentIntoThePrimaryPack() {
        val service = open(NavTab.Packs)
        // The search filters on the instance's game version, so the test waits until that version
        // is known.
        rule.waitUntil(10_000) { service.instances.value.first().gameVersion.isNotEmpty() }
        val instance = service.preferredLaunchInstance()
        field(s.addContentFromModrinth).performTextInput("fast")
        rule.onNodeWithText(s.modrinthBrowseSearch).performClick()
        waitFor("Fast Render")
        // The search results come before the catalog, so their install button is the first.
        rule.onAllNodesWithText(s.install)[0].performClick()
        // The first listed version is the one picked in the dialog.
        val version = runBlocking { service.listModrinthVersions(instance, "P1fastrd") }.first()
        waitFor(version.versionNumber!!)
        rule.onNodeWithText(version.versionNumber).performClick()
        // Only the install button inside the version dialog is clicked, not those in the result
        // list.
        rule.onNode(hasText(s.install) and hasAnyAncestor(isDialog())).performClick()
        rule.waitUntil(10_000) { service.installedContent(instance).any { it.versionId == version.id } }
        waitFor("Fast Render ${version.versionNumber} · mods")
    }
}
