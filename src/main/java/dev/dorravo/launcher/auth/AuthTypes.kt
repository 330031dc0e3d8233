/*
 * Keeps the signed-in account in memory and in a JSON file, and declares the types that the
 * sign-in flows exchange and throw. AccountStore reads the file once when it is built, then
 * rewrites or deletes it on each save. The exceptions carry a technical message for the log and,
 * when the backend gave one, a message for the player. The validator turns a typed name into one
 * of the UsernameStatus cases.
 */
package dev.dorravo.launcher.auth

import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.logging.LogBuffer
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** Holds the signed-in account, kept across restarts in `account.json` in the data folder. */
class AccountStore(private val file: Path = AppDirs.dataDir().resolve("account.json")) {
    /**
     * Loaded once at construction. A missing or undecodable file means no one is signed in.
     */
    private val account = MutableStateFlow(load())
    val currentAccount: StateFlow<Account?> = account

    private fun load(): Account? =
        runCatching { Json.decodeFromString(Account.serializer(), Files.readString(file)) }.getOrNull()

    /** Makes [value] the signed-in account (null signs out) and stores it. */
    internal fun save(value: Account?) {
        // Memory is updated first, so the new account is used even when the file can't be written;
        // that failure is only logged.
        account.value = value
        runCatching {
            if (value == null) {
                Files.deleteIfExists(file)
            } else {
                Files.createDirectories(file.parent)
                Files.writeString(file, Json.encodeToString(Account.serializer(), value))
            }
        }.onFailure { LogBuffer.error("Save account: ${it.message}") }
    }
}

/** A Telegram login or registration waiting for the player to confirm it through [deepLink]. */
@Serializable
data class TgSessionResponse(val code: String, val deepLink: String, val botUsername: String)

/** A failure reported by the launcher's backend; [userMessage] is the server's message for the player. */
open class LauncherAuthException(message: String, val userMessage: String? = null) : Exception(message)

/** The Telegram user who confirmed has no game account yet: the player must choose a name. */
class NeedUsernameException(message: String = "Username required") : LauncherAuthException(message)

/** The result of checking a desired username. */
sealed class UsernameStatus {
    object Empty : UsernameStatus()
    object InvalidFormat : UsernameStatus()
    object Reserved : UsernameStatus()
    data class Ready(val nick: String) : UsernameStatus()
}

/** Game-style names: 3 to 16 of letters, digits and `_`, except a few reserved ones. */
object UsernameValidator {
    /**
     * Must match the whole string. For example, abc and Steve_2 pass, while ab and names with
     * spaces or dashes fail.
     */
    private val format = Regex("[A-Za-z0-9_]{3,16}")
    private val reserved = setOf("admin", "administrator", "moderator", "server", "console", "system")

    fun validate(name: String): UsernameStatus {
        // The name is trimmed first, so spaces around it neither fail it nor stay in Ready. Empty
        // is tested before the format because an empty name would also fail the format check.
        val nick = name.trim()
        return when {
            nick.isEmpty() -> UsernameStatus.Empty
            !format.matches(nick) -> UsernameStatus.InvalidFormat
            // Compared in lowercase, so Admin and ADMIN are reserved too.
            nick.lowercase() in reserved -> UsernameStatus.Reserved
            else -> UsernameStatus.Ready(nick)
        }
    }
}
