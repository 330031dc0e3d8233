/*
 * Registers a new account from the nick and both password entries, setting the loading flag around
 * the call. On success it posts a welcome status, and on failure an error text, through Compose
 * state.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.ui.i18n.AppStrings

private suspend fun accountRegister(
    loading: MutableState<Boolean>,
    service: LauncherService,
    nick: String,
    registerPassword: MutableState<String>,
    strings: AppStrings,
    registerPasswordConfirm: MutableState<String>,
    statusMessage: MutableState<String>,
    errorMessage: MutableState<String>,
) {
    loading.value = true
    runCatching {
        service.registerHorizonAccount(nick, registerPassword.value, registerPasswordConfirm.value)
    }.onSuccess { account ->
        registerPassword.value = ""
        // The two password fields are cleared only on success, so after a failure they keep their
        // text.
        registerPasswordConfirm.value = ""
        statusMessage.value = strings.welcome(account.username)
    }.onFailure { error ->
        // Prefer the auth error's user-facing text, then the raw message, then the generic one.
        errorMessage.value =
            (error as? LauncherAuthException)?.userMessage ?: error.message ?: strings.loginError
    }
    // This reset runs after either outcome, because runCatching holds the failure.
    loading.value = false
}
