package dev.dorravo.launcher.auth

import kotlinx.serialization.Serializable

/** The kind of account; HORIZON is an account of the launcher's own backend. */
@Serializable
enum class AccountType { HORIZON }

/** A signed-in player: [accessToken] authorises backend calls and the game session. */
@Serializable
data class Account(
    val username: String,
    val uuid: String,
    val accessToken: String,
    val type: AccountType = AccountType.HORIZON,
)
