/*
 * Shows either the signed-in Horizon player's profile or a step-by-step sign-in and registration
 * flow. AccountScreen reads config, the current account, the player profile and its loading flag
 * from LauncherService flows, and branches on the account type. AccountAuthForms keeps the current
 * AuthStep, the form fields, the error and status messages, a busy flag and a wait Job in
 * remembered state, and its buttons move between steps. The Telegram method first starts a
 * session, then launches a coroutine that waits for it to complete and stores its Job. Cancel,
 * Back, the Hub and disposal can then stop that wait. Errors and statuses are shown beneath the
 * step card.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.AccountType
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.auth.NeedUsernameException
import dev.dorravo.launcher.auth.TgSessionResponse
import dev.dorravo.launcher.auth.UsernameStatus
import dev.dorravo.launcher.auth.UsernameValidator
import dev.dorravo.launcher.j.isCancellation
import dev.dorravo.launcher.profile.PlayerProfileSnapshot
import dev.dorravo.launcher.system.UrlOpener
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GlowButton
import dev.dorravo.launcher.ui.components.HfActionRow
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.HfLayout
import dev.dorravo.launcher.ui.components.IconGhostButton
import dev.dorravo.launcher.ui.components.PlayerProfilePassport
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.util.qrCodeImageBitmap

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Top-level account view. Every value it shows comes from service flows, so it recomposes whenever
 * the config, the account, the profile or the loading flag changes. Only a HORIZON account gets
 * the profile view; a null account or any other type falls through to the sign-in forms.
 */
@Composable
fun AccountScreen(service: LauncherService) {
    // collectAsState subscribes for the life of this composition, so a locale change in config
    // re-resolves the locale below without any extra wiring.
    val config by service.config.collectAsState()
    val account by service.accountStore.currentAccount.collectAsState()
    val profile by service.playerProfile.collectAsState()
    val profileLoading by service.playerProfileLoading.collectAsState()
    val strings = appStrings()
    // The locale tag comes from config and is mapped with AppLocale.fromTag, then passed to the
    // passport for its formatting.
    val locale = AppLocale.fromTag(config.ui.locale)
    val scope = rememberCoroutineScope()

    // Keyed on the account type only. It re-runs when the type changes, for example from null to
    // HORIZON right after login, and forces a fresh profile each time. A switch between two
    // HORIZON accounts keeps the same key and does not re-run it.
    LaunchedEffect(account?.type) {
        if (account?.type == AccountType.HORIZON) {
            service.refreshPlayerProfile(force = true)
        }
    }

    if (account?.type == AccountType.HORIZON) {
        Column(
            modifier = Modifier.fillMaxWidth().widthIn(max = HfLayout.content),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(strings.profileTitle, color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
            // Copied into a local val because profile is a delegated state property, so a smart
            // cast to non-null is only possible on a local.
            val snapshot = profile
            if (snapshot != null) {
                // The passport wires every action back to the service. Refresh launches in the
                // composition's scope, so a pending refresh is tied to this screen staying
                // composed.
                PlayerProfilePassport(
                    snapshot = snapshot,
                    websiteUrl = config.websiteUrl,
                    ui = config.ui,
                    locale = locale,
                    onLogout = { service.logoutHorizonAccount() },
                    onOpenPage = { openProfilePage(snapshot, config.websiteUrl) },
                    onRefresh = { scope.launch { service.refreshPlayerProfile(force = true) } },
                    busy = profileLoading
                )
            } else {
                // With no snapshot, this card shows an ellipsis while loading. Otherwise it shows
                // the load error with a retry button, so the button cannot fire a second refresh
                // while one is still running.
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Text(if (profileLoading) "…" else strings.profileLoadError, color = HfColors.muted)
                    if (!profileLoading) {
                        IconGhostButton(
                            icon = HfIcons.refresh,
                            label = strings.profileRetry,
                            onClick = { scope.launch { service.refreshPlayerProfile(force = true) } }
                        )
                    }
                }
            }
        }
    } else {
        // Every non-HORIZON state lands here, including a null account.
        AccountAuthForms(service = service)
    }
}

/**
 * Builds the public profile address from the site base and the snapshot's username, then hands it
 * to UrlOpener.
 */
private fun openProfilePage(
    snapshot: PlayerProfileSnapshot,
    websiteUrl: String
) {
    // trimEnd('/') strips trailing slashes so the path joins with exactly one slash: "site/" and
    // "Alex" give "site/profile/Alex", the same result as from "site".
    val url = websiteUrl.trimEnd('/') + "/profile/" + snapshot.username
    UrlOpener.open(url)
}

/** Sign-in and registration forms shown while no Horizon account is active. */
@Composable
private fun AccountAuthForms(service: LauncherService) {
    // All the state below is remembered, so it survives recomposition but starts over at the Hub
    // with empty fields whenever this form leaves the composition and comes back.
    val strings = appStrings()
    var step by remember { mutableStateOf<AuthStep>(AuthStep.Hub) }
    // A single username field backs the NeedUsername, PasswordLogin and PasswordRegister steps, so
    // text typed in one step is still there in the others.
    var username by remember { mutableStateOf("") }
    var loginPassword by remember { mutableStateOf("") }
    var registerPassword by remember { mutableStateOf("") }
    var registerPasswordConfirm by remember { mutableStateOf("") }
    // status and error are separate lines beneath the card, and either may be empty. resetMessages
    // clears both before most step changes.
    var status by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    // busy disables most buttons. It stays true for the whole Telegram wait, which is why only the
    // Cancel and open-bot buttons in TgWait ignore it.
    var busy by remember { mutableStateOf(false) }
    // Holds the coroutine waiting in completeTgSession, so Cancel, Back, goHub and disposal can
    // stop it. Only startTgPolling assigns it.
    var pollJob by remember { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()

    // Validation re-runs only when the username text changes, not on every recomposition.
    val usernameStatus = remember(username) { UsernameValidator.validate(username) }
    // Empty maps to no feedback like Ready, so a blank field is not painted as an error before the
    // user types. Only the submit handlers report an empty name.
    val usernameFeedback = when (usernameStatus) {
        is UsernameStatus.InvalidFormat -> strings.usernameInvalidFormat
        is UsernameStatus.Reserved -> strings.usernameReserved
        is UsernameStatus.Ready, is UsernameStatus.Empty -> null
    }

    // Cancels the wait and drops the reference, so a later cancel is a no-op.
    fun cancelPoll() {
        pollJob?.cancel()
        pollJob = null
    }

    fun resetMessages() {
        error = ""
        status = ""
    }

    // Full reset to the Hub: stops any wait, clears busy and both messages.
    fun goHub() {
        cancelPoll()
        busy = false
        step = AuthStep.Hub
        resetMessages()
    }

    // Moves to TgWait and launches the wait for the given session. The previous Job is cancelled
    // first so at most one wait is tracked. fromRegister records which choice step a failure or
    // Cancel returns to.
    fun startTgPolling(session: TgSessionResponse, fromRegister: Boolean) {
        pollJob?.cancel()
        step = AuthStep.TgWait(session, fromRegister)
        busy = true
        status = ""
        pollJob = scope.launch {
            runCatching {
                // Waits on the session's code. On success the welcome status is shown and busy
                // cleared, but step stays TgWait; nothing here leaves that step.
                service.completeTgSession(session.code)
            }.onSuccess { account ->
                status = strings.welcome(account.username)
                busy = false
            }.onFailure { err ->
                // A cancelled wait leaves the messages as its Cancel or Back handler set them.
                if (err.isCancellation()) return@onFailure
                // Reached only for real failures, so busy is cleared before choosing where to go.
                busy = false
                when (err) {
                    is NeedUsernameException -> {
                        // The server has no nick for this link, so the user moves to NeedUsername.
                        // Continue there starts a new "register" session via beginTgRegister.
                        // Messages are cleared so no stale error appears above the new field.
                        step = AuthStep.NeedUsername
                        status = ""
                        error = ""
                    }
                    else -> {
                        // Message precedence: a LauncherAuthException's userMessage wins. If that
                        // is absent and the raw message contains "timed out" in any case (for
                        // example "Request Timed Out"), the localized timeout text is used.
                        // Otherwise the raw message is shown, or loginError when there is none.
                        error = (err as? LauncherAuthException)?.userMessage ?: when {
                            err.message?.contains("timed out", ignoreCase = true) == true ->
                                strings.telegramLinkTimeout
                            else -> err.message ?: strings.loginError
                        }
                        // Returns to the choice step the flow started from, so a failed register
                        // goes back to RegisterChoice.
                        step = if (fromRegister) AuthStep.RegisterChoice else AuthStep.LoginChoice
                    }
                }
            }
        }
    }

    // Starts a "login" session. busy is set inside the coroutine, and on success startTgPolling
    // takes over and keeps busy true. On failure the user stays on the current step with the error
    // shown.
    fun beginTgLogin() {
        resetMessages()
        scope.launch {
            busy = true
            runCatching {
                service.startTgSession("login")
            }.onSuccess { session ->
                startTgPolling(session, fromRegister = false)
            }.onFailure { err ->
                busy = false
                // LauncherAuthException.userMessage first, then the raw message, then the generic
                // loginError.
                error = (err as? LauncherAuthException)?.userMessage ?: err.message ?: strings.loginError
            }
        }
    }

    // Same as beginTgLogin but starts a "register" session with the chosen nick. Success marks the
    // wait as fromRegister, so a failure returns to RegisterChoice.
    fun beginTgRegister(nick: String) {
        resetMessages()
        scope.launch {
            busy = true
            runCatching {
                service.startTgSession("register", nick)
            }.onSuccess { session ->
                startTgPolling(session, fromRegister = true)
            }.onFailure { err ->
                busy = false
                // Uses the same message precedence as the login start; loginError is also the
                // fallback here.
                error = (err as? LauncherAuthException)?.userMessage ?: err.message ?: strings.loginError
            }
        }
    }

    // Keyed on Unit, so it is set up once. Leaving the composition cancels and clears any pending
    // wait.
    DisposableEffect(Unit) {
        onDispose { cancelPoll() }
    }

    Column(
        modifier = Modifier.fillMaxWidth().widthIn(max = HfLayout.contentNarrow),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Static header card saying no account is signed in; it sits above every step.
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                Text(strings.accountTitle, color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                Text(strings.accountNotAuth, color = HfColors.muted)
            }
        }
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // step is captured as s so the TgWait branch can smart-cast to read its session
                // and fromRegister.
                when (val s = step) {
                    AuthStep.Hub -> {
                        Text(
                            strings.authHubHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(Modifier.height(8.dp))
                        // Both hub buttons only change the step and clear messages; no network
                        // call starts here.
                        HfActionRow {
                            GlowButton(
                                text = strings.authRegisterAction,
                                onClick = {
                                    resetMessages()
                                    step = AuthStep.RegisterChoice
                                },
                                enabled = !busy,
                                icon = HfIcons.login
                            )
                            GlowButton(
                                text = strings.authLoginAction,
                                onClick = {
                                    resetMessages()
                                    step = AuthStep.LoginChoice
                                },
                                enabled = !busy,
                                icon = HfIcons.login
                            )
                        }
                    }

                    // Shown after a Telegram link reports no nick. It uses the same live
                    // validation feedback as password registration.
                    AuthStep.NeedUsername -> {
                        Text(
                            strings.authNeedUsernameHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.username) },
                            supportingText = {
                                usernameFeedback?.let { Text(it, color = HfColors.gold) }
                            },
                            isError = usernameFeedback != null,
                            singleLine = true
                        )
                        HfActionRow {
                            GlowButton(
                                text = strings.continueAction,
                                onClick = {
                                    val ready = usernameStatus as? UsernameStatus.Ready
                                    if (ready == null) {
                                        // Turns a non-Ready status into a submit-time error; Empty
                                        // gets the "required" text that the live feedback leaves
                                        // out. The Ready arm only makes the when exhaustive, since
                                        // ready is null here for the other three.
                                        error = when (usernameStatus) {
                                            is UsernameStatus.InvalidFormat -> strings.usernameInvalidFormat
                                            is UsernameStatus.Reserved -> strings.usernameReserved
                                            is UsernameStatus.Empty -> strings.usernameRequiredForLink
                                            is UsernameStatus.Ready -> strings.usernameRequiredForLink
                                        }
                                    } else {
                                        // beginTgRegister clears the messages itself before
                                        // starting the session.
                                        beginTgRegister(ready.nick)
                                    }
                                },
                                enabled = !busy,
                                busy = busy,
                                icon = HfIcons.login
                            )
                            // Cancels the wait, clears busy and returns to the register choice. It
                            // is disabled while busy, so it acts only when no session request is
                            // in flight.
                            GhostButton(
                                text = strings.back,
                                onClick = {
                                    pollJob?.cancel()
                                    busy = false
                                    step = AuthStep.RegisterChoice
                                    resetMessages()
                                },
                                enabled = !busy
                            )
                        }
                    }

                    is AuthStep.TgWait -> {
                        // The session gives the QR link, the bot name and the button target.
                        val session = s.session
                        Text(
                            strings.authTgWaitHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The bitmap is rebuilt only when the deep link changes, that is, for a
                        // new session. It is generated at 220 and drawn into a 180dp box.
                        val qrImage = remember(session.deepLink) {
                            qrCodeImageBitmap(session.deepLink, size = 220)
                        }
                        // A null bitmap skips the QR box; the bot name and the open button below
                        // still let the user follow the link.
                        if (qrImage != null) {
                            // A white padded background around the code keeps the contrast and
                            // margin scanners need, whatever the surrounding theme.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(Color.White)
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Image(
                                    bitmap = qrImage,
                                    contentDescription = "QR",
                                    modifier = Modifier.size(180.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        Text(
                            "@${session.botUsername}",
                            color = HfColors.auroraTeal,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // Left enabled while busy, since busy is true for the whole wait and
                        // opening the link is the action this step exists for.
                        GlowButton(
                            text = strings.authTgOpenBot,
                            onClick = { UrlOpener.open(session.deepLink) },
                            enabled = true,
                            icon = HfIcons.login
                        )
                        Text(strings.authTgWaiting, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
                        // Not gated on busy for the same reason. It cancels the wait, then sets
                        // the step and clears the messages. The cancelled coroutine's failure
                        // handler returns early, so it does not overwrite these.
                        GhostButton(
                            text = strings.cancelAction,
                            onClick = {
                                pollJob?.cancel()
                                busy = false
                                step = if (s.fromRegister) AuthStep.RegisterChoice else AuthStep.LoginChoice
                                resetMessages()
                            }
                        )
                    }

                    // Password login uses the shared username field but skips UsernameValidator;
                    // only blank and empty checks apply.
                    AuthStep.PasswordLogin -> {
                        Text(
                            strings.authPasswordHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.username) },
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = loginPassword,
                            onValueChange = { loginPassword = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.password) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true
                        )
                        HfActionRow {
                            GlowButton(
                                text = strings.login,
                                onClick = {
                                    resetMessages()
                                    when {
                                        // trim() is used only for the blank check; the untrimmed
                                        // username is what gets sent.
                                        username.trim().isBlank() -> error = strings.usernameRequiredForLink
                                        loginPassword.isEmpty() -> error = strings.passwordRequired
                                        else -> {
                                            // busy is set inside the coroutine and cleared after
                                            // either outcome, so the login button stays disabled
                                            // for the whole request.
                                            scope.launch {
                                                busy = true
                                                error = ""
                                                status = ""
                                                runCatching {
                                                    // On success the welcome status is shown. The
                                                    // profile view appears only once the service's
                                                    // current account becomes HORIZON.
                                                    service.loginHorizonAccount(username, loginPassword)
                                                }.onSuccess { account ->
                                                    status = strings.welcome(account.username)
                                                }.onFailure { err ->
                                                    error = (err as? LauncherAuthException)?.userMessage
                                                        ?: err.message ?: strings.loginError
                                                }
                                                busy = false
                                            }
                                        }
                                    }
                                },
                                enabled = !busy,
                                busy = busy,
                                icon = HfIcons.login
                            )
                            // Back returns to LoginChoice and keeps the typed username and
                            // password.
                            GhostButton(
                                text = strings.back,
                                onClick = {
                                    resetMessages()
                                    step = AuthStep.LoginChoice
                                },
                                enabled = !busy
                            )
                        }
                    }

                    // Registration checks everything locally before calling the service, and only
                    // the first failing rule is reported.
                    AuthStep.PasswordRegister -> {
                        Text(
                            strings.authRegisterHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        OutlinedTextField(
                            value = username,
                            onValueChange = { username = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.username) },
                            supportingText = {
                                usernameFeedback?.let { Text(it, color = HfColors.gold) }
                            },
                            isError = usernameFeedback != null,
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = registerPassword,
                            onValueChange = { registerPassword = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.password) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = registerPasswordConfirm,
                            onValueChange = { registerPasswordConfirm = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(strings.passwordConfirm) },
                            visualTransformation = PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true
                        )
                        HfActionRow {
                            GlowButton(
                                text = if (busy) strings.registerBusy else strings.register,
                                onClick = {
                                    resetMessages()
                                    val ready = usernameStatus as? UsernameStatus.Ready
                                    when {
                                        ready == null -> {
                                            error = when (usernameStatus) {
                                                is UsernameStatus.InvalidFormat -> strings.usernameInvalidFormat
                                                is UsernameStatus.Reserved -> strings.usernameReserved
                                                is UsernameStatus.Empty -> strings.usernameRequiredForLink
                                                is UsernameStatus.Ready -> strings.usernameRequiredForLink
                                            }
                                        }
                                        registerPassword != registerPasswordConfirm ->
                                            error = strings.passwordMismatch
                                        registerPassword.isEmpty() ->
                                            error = strings.passwordRequired
                                        registerPassword.length < 8 ->
                                            error = strings.passwordTooShort
                                        registerPassword.length > 64 ->
                                            error = strings.passwordTooLong
                                        else -> {
                                            scope.launch {
                                                busy = true
                                                error = ""
                                                status = ""
                                                runCatching {
                                                    // Sends the nick from the validator's Ready result
                                                    // rather than the raw field, along with both
                                                    // password fields.
                                                    service.registerHorizonAccount(
                                                        username = ready.nick,
                                                        password = registerPassword,
                                                        passwordConfirm = registerPasswordConfirm
                                                    )
                                                }.onSuccess { account ->
                                                    status = strings.welcome(account.username)
                                                }.onFailure { err ->
                                                    error = (err as? LauncherAuthException)?.userMessage
                                                        ?: err.message ?: strings.registerError
                                                }
                                                // Runs after either outcome, re-enabling the form;
                                                // registerError is this path's fallback message.
                                                busy = false
                                            }
                                        }
                                    }
                                },
                                enabled = !busy,
                                busy = busy,
                                icon = HfIcons.login
                            )
                            GhostButton(
                                text = strings.back,
                                onClick = {
                                    resetMessages()
                                    step = AuthStep.RegisterChoice
                                },
                                enabled = !busy
                            )
                        }
                    }

                    // One branch serves both choice steps, and isRegister picks where each method
                    // leads.
                    AuthStep.RegisterChoice, AuthStep.LoginChoice -> {
                        val isRegister = s == AuthStep.RegisterChoice
                        Text(
                            strings.authChooseMethodHint,
                            color = HfColors.muted,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth()
                        )
                        HfActionRow {
                            GlowButton(
                                text = strings.authMethodTelegram,
                                onClick = {
                                    if (isRegister) {
                                        // Telegram registration asks for a nick first, so no
                                        // session starts until Continue on NeedUsername.
                                        step = AuthStep.NeedUsername
                                        resetMessages()
                                    } else {
                                        // Telegram login needs no nick and starts the session at
                                        // once.
                                        beginTgLogin()
                                    }
                                },
                                enabled = !busy,
                                busy = busy && s !is AuthStep.TgWait,
                                icon = HfIcons.login
                            )
                            // The password method only switches to its form and starts nothing.
                            GlowButton(
                                text = strings.authMethodPassword,
                                onClick = {
                                    resetMessages()
                                    step = if (isRegister) AuthStep.PasswordRegister else AuthStep.PasswordLogin
                                },
                                enabled = !busy,
                                icon = HfIcons.login
                            )
                        }
                        // goHub also stops any wait and clears busy, though this button is
                        // disabled while busy.
                        GhostButton(
                            text = strings.back,
                            onClick = { goHub() },
                            enabled = !busy
                        )
                    }
                }
            }
        }
        // Errors use the gold accent; a status line may appear alongside it.
        if (error.isNotBlank()) {
            Text(error, color = HfColors.gold, style = MaterialTheme.typography.bodySmall)
        }
        // The status line shows the welcome text after a successful login, registration or
        // Telegram link.
        if (status.isNotBlank()) {
            Text(status, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
