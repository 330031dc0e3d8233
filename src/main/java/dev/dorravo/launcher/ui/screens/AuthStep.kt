/*
 * Lists the authentication screen states. Only TgWait carries data: the session it waits on and a
 * flag set when the flow came from registering.
 */
package dev.dorravo.launcher.ui.screens

import dev.dorravo.launcher.auth.TgSessionResponse

sealed class AuthStep {
    data object Hub : AuthStep()

    data object RegisterChoice : AuthStep()

    data object LoginChoice : AuthStep()

    data object PasswordLogin : AuthStep()

    data object PasswordRegister : AuthStep()

    data object NeedUsername : AuthStep()

    data class TgWait(val session: TgSessionResponse, val fromRegister: Boolean) : AuthStep()
}
