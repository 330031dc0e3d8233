package dev.dorravo.launcher.profile

import kotlinx.serialization.Serializable

/** The player's profile as the backend reports it: pass, progress and counters. */
@Serializable
data class PlayerProfileSnapshot(
    val username: String,
    val registeredAt: String = "",
    /** "active", "expiring" or "inactive". */
    val passStatus: String = "inactive",
    val passDaysLeft: Int = 0,
    val reputation: Int = 0,
    val achievements: Int = 0,
    val referrals: Int = 0,
    val skillName: String = "",
    val skillLevel: Int = 0,
    val skillXp: Long = 0,
    val telegramLinked: Boolean = false,
)
