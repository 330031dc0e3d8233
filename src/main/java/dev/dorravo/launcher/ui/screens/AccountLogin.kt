/*
 * Runs a password login through the service, setting a shared loading flag around the call. On
 * success it clears the password and posts a welcome status; on failure it posts an error text.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.MutableState
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.ui.i18n.AppStrings

private suspend fun accountLogin(
    loading: MutableState<Boolean>,
    service: LauncherService,
    username: MutableState<String>,
    password: MutableState<String>,
    strings: AppStrings,
    statusMessage: MutableState<String>,
    errorMessage: MutableState<String>,
) {
    loading.value = true
    runCatching {
        service.loginHorizonAccount(username.value, password.value)
    }.onSuccess { account ->
        password.value = ""
        statusMessage.value = strings.welcome(account.username)
    }.onFailure { error ->
        // Prefer the auth error's user-facing text, then the raw message, then the generic one.
        errorMessage.value =
            (error as? LauncherAuthException)?.userMessage ?: error.message ?: strings.loginError
    }
    // This reset is reached after success or failure, because runCatching captures the error
    // instead of rethrowing it.
    loading.value = false
}
