/*
 * Renders the player's profile from a PlayerProfileSnapshot in two places: a short pass summary on
 * Home and the full passport on the Account tab. Both call PassStatus, which turns the passStatus
 * string into a label, a colour and an optional buy or renew link opened through UrlOpener.
 * localDate turns the stored registration date into a long date for the app locale. These
 * composables hold no state of their own; loading, error, busy and the snapshot all come from the
 * caller, and refresh, logout and page opening go back to it as callbacks.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.profile.PlayerProfileSnapshot
import dev.dorravo.launcher.system.UrlOpener
import dev.dorravo.launcher.ui.i18n.AppLocale
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors
import dev.dorravo.launcher.ui.theme.motionEnabled

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The player's pass on Home. Without a profile it shows the spinner while [loading], otherwise
 * the error (or the load error) with a retry button.
 */
@Composable
fun PassSummaryCard(
    profile: PlayerProfileSnapshot?,
    loading: Boolean,
    error: String?,
    passPageUrl: String,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val s = appStrings()
    GlassCard(modifier = modifier) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (profile != null) PassStatus(profile, passPageUrl)
            // The message shows when there is an error, or when there is no profile and nothing is
            // loading. With profile null, loading false and error null, it shows profileLoadError.
            // With both a profile and an error, the error sits under the pass status, so the last
            // loaded pass stays visible.
            if (error != null || (profile == null && !loading)) {
                Text(error ?: s.profileLoadError, color = HfColors.gold, style = MaterialTheme.typography.bodySmall)
            }
            // The spinner takes priority over the retry button. Retry appears only when not
            // loading and there is an error or no profile, so a loaded profile with no error shows
            // neither.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = HfColors.mint, strokeWidth = 2.dp)
            } else if (error != null || profile == null) {
                IconGhostButton(icon = HfIcons.refresh, label = s.profileRetry, onClick = onRefresh)
            }
        }
    }
}

/**
 * The full profile on the Account tab: name, registration date in [locale]'s format, pass,
 * counters, top skill, Telegram link, and the page, refresh and logout buttons.
 */
@Composable
fun PlayerProfilePassport(
    snapshot: PlayerProfileSnapshot,
    websiteUrl: String,
    ui: UiConfig,
    locale: AppLocale,
    onLogout: () -> Unit,
    onOpenPage: () -> Unit,
    onRefresh: () -> Unit,
    busy: Boolean = false,
) {
    val s = appStrings()
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = if (motionEnabled(ui)) Modifier.animateContentSize() else Modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(snapshot.username, color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
            // A blank date hides the line. Non-blank text that is not an ISO date still shows,
            // unchanged, because localDate falls back to the input.
            if (snapshot.registeredAt.isNotBlank()) {
                Text(
                    s.registeredSince(localDate(snapshot.registeredAt, locale)),
                    color = HfColors.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            PassStatus(snapshot, websiteUrl)
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The counters always appear in this fixed order, each as a number above its
                // label.
                listOf(
                    s.reputation to snapshot.reputation,
                    s.achievements to snapshot.achievements,
                    s.referrals to snapshot.referrals,
                ).forEach { (label, count) ->
                    Column {
                        Text(count.toString(), color = HfColors.text, style = MaterialTheme.typography.titleMedium)
                        Text(label, color = HfColors.muted, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // The whole skill block is hidden when skillName is blank; level and XP are joined by
            // a middle dot on one line.
            if (snapshot.skillName.isNotBlank()) {
                Text(s.topSkills, color = HfColors.muted, style = MaterialTheme.typography.labelMedium)
                Text(
                    s.skillLevel(snapshot.skillName, snapshot.skillLevel) + " · " + s.skillXp(snapshot.skillXp),
                    color = HfColors.text,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                if (snapshot.telegramLinked) s.telegramLinked else s.telegramNotLinked,
                color = if (snapshot.telegramLinked) HfColors.mint else HfColors.muted,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GhostButton(s.profileOpenOnSite, onClick = onOpenPage)
                // While busy, only refresh is disabled and shows its loading state, which stops
                // repeated refreshes; opening the page and logging out stay available.
                GhostButton(s.profileRetry, onClick = onRefresh, enabled = !busy, loading = busy, icon = HfIcons.refresh)
                GhostButton(s.logout, onClick = onLogout)
            }
        }
    }
}

/**
 * The pass state with its days left; an expiring or missing pass gets the renew or buy button,
 * which opens [passPageUrl].
 */
@Composable
private fun PassStatus(profile: PlayerProfileSnapshot, passPageUrl: String) {
    val s = appStrings()
    // Any status other than "active" or "expiring", including an empty or unknown string, falls to
    // the inactive label.
    val (label, color) = when (profile.passStatus) {
        "active" -> s.passActive to HfColors.mint
        "expiring" -> s.passExpiringSoon to HfColors.gold
        else -> s.passInactive to HfColors.muted
    }
    // hasPass picks both the second line (days left or the vote-free text) and the button text
    // (renew or buy).
    val hasPass = profile.passStatus == "active" || profile.passStatus == "expiring"
    Text(label, color = color, style = MaterialTheme.typography.titleSmall)
    Text(
        if (hasPass) s.passRemaining(profile.passDaysLeft) else s.passVoteFree,
        color = HfColors.muted,
        style = MaterialTheme.typography.bodySmall,
    )
    // An active pass gets no button, an expiring one gets renew, and anything else gets buy.
    if (profile.passStatus != "active") {
        GhostButton(if (hasPass) s.passRenew else s.passBuy, onClick = { UrlOpener.open(passPageUrl) })
    }
}

/** [date] (ISO, maybe with a time) as a long date of [locale]; any other text as it is. */
private fun localDate(date: String, locale: AppLocale): String = runCatching {
    // take(10) keeps only the yyyy-MM-dd part, so a value with a time after it still parses.
    // Shorter or malformed text throws, and runCatching then returns the original string. The
    // locale comes from AppLocale.tag through Locale.forLanguageTag.
    LocalDate.parse(date.take(10))
        .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.forLanguageTag(locale.tag)))
}.getOrDefault(date)
