package dev.dorravo.launcher.update

import kotlinx.serialization.Serializable

/** The game server's state as the backend reports it; [online] is null until the first answer. */
@Serializable
data class ServerStatus(
    val online: Boolean? = null,
    val players: Int = 0,
    val maxPlayers: Int = 0,
    val version: String = "",
)
