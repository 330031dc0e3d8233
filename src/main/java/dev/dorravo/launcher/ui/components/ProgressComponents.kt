/*
 * Progress display: a full-size overlay that blocks the content under it, an inline install panel,
 * and a spinner whose message rotates. The overlay and the panel share ProgressLine, which draws a
 * determinate bar when progress is a number and an indeterminate one when it is null. The
 * overlay's only local state is a dismissed flag that is reset whenever busy changes.
 * PackContentScanLoading keeps a message index that a coroutine advances.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

import kotlinx.coroutines.delay

/**
 * Shows [content] and, while [busy], a progress card over it that blocks input. [cancelable]
 * adds the cancel button; [allowBackToApp] adds a back button that hides the card until the
 * next busy operation.
 */
@Composable
fun ProgressOverlayLayout(
    busy: Boolean,
    statusMessage: String,
    progress: Float?,
    cancelable: Boolean,
    modifier: Modifier = Modifier,
    allowBackToApp: Boolean = false,
    onCancel: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val s = appStrings()
    // Keyed on busy, so a new operation shows the card again.
    var dismissed by remember(busy) { mutableStateOf(false) }
    // content is drawn first so that the scrim, added later in the same Box, stacks on top of it.
    Box(modifier) {
        content()
        if (busy && !dismissed) {
            // The scrim matches the content's size and darkens it at 45% alpha. Its no-op
            // clickable without indication swallows clicks, so nothing underneath can be used
            // while the card shows.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.45f))
                    .clickable(interactionSource = null, indication = null, onClick = {}),
                contentAlignment = Alignment.Center,
            ) {
                // The card's width is capped at 420dp so it stays compact on wide windows.
                GlassCard(modifier = Modifier.widthIn(max = 420.dp)) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(statusMessage, color = HfColors.text, style = MaterialTheme.typography.bodyMedium)
                        ProgressLine(progress)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            if (cancelable) GhostButton(s.cancelOperation, onClick = onCancel)
                            // Back only hides the card; the operation keeps running. Because
                            // dismissed is remembered with busy as its key, a change of busy to
                            // false and back to true brings the card back.
                            if (allowBackToApp) GhostButton(s.back, onClick = { dismissed = true })
                        }
                    }
                }
            }
        }
    }
}

/**
 * The progress of the current install or operation: [operationTitle] over [title] (or
 * [statusMessage]), the percentage and a bar. Shown while [visible]; the cancel button only
 * when [showCancel].
 */
@Composable
fun InstallProgressPanel(
    statusMessage: String = "",
    title: String = statusMessage,
    progress: Float?,
    isBusy: Boolean = false,
    visible: Boolean = isBusy,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    showCancel: Boolean = false,
    onCancel: () -> Unit = {},
    operationTitle: String? = null,
) {
    val s = appStrings()
    // visible defaults to isBusy and title defaults to statusMessage, so a caller can pass only
    // statusMessage, progress and isBusy. AnimatedVisibility animates the panel in and out.
    AnimatedVisibility(visible = visible, modifier = modifier) {
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        // With no operationTitle there is no header line, and a blank title is
                        // skipped, so the left column can be empty.
                        operationTitle?.let {
                            Text(it, color = HfColors.text, style = MaterialTheme.typography.titleSmall)
                        }
                        // In compact mode the title is cut to one line, otherwise to three, with
                        // an ellipsis.
                        if (title.isNotBlank()) {
                            Text(
                                title,
                                color = HfColors.muted,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = if (compact) 1 else 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // toInt truncates, so 0.456 shows 45%. A null progress shows no percentage,
                    // and the bar runs without end.
                    progress?.let {
                        Text("${(it * 100).toInt()}%", color = HfColors.mint, style = MaterialTheme.typography.labelMedium)
                    }
                    if (showCancel) GhostButton(s.cancelOperation, onClick = onCancel)
                }
                ProgressLine(progress)
            }
        }
    }
}

/** A spinner with [messages] shown in turn, for content that is still being read. */
@Composable
fun PackContentScanLoading(
    messages: List<String>,
    compact: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The index restarts at 0 whenever a different messages list is passed in, because the list is
    // the remember key.
    var index by remember(messages) { mutableIntStateOf(0) }
    // The effect restarts with each new list and stops when the composable leaves. With zero or
    // one message the loop never runs; with three it shows 0, 1, 2, 0 and so on, every 1.4
    // seconds.
    LaunchedEffect(messages) {
        while (messages.size > 1) {
            delay(1400L)
            index = (index + 1) % messages.size
        }
    }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(if (compact) 16.dp else 24.dp),
            color = HfColors.mint,
            strokeWidth = 2.dp,
        )
        // getOrNull guards an empty list, which shows empty text next to the spinner.
        Text(
            messages.getOrNull(index).orEmpty(),
            color = HfColors.muted,
            style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
        )
    }
}

/** A bar that fills to [progress], or runs without end when it is null. */
@Composable
private fun ProgressLine(progress: Float?) {
    // A null progress gives the indeterminate animation. Otherwise the value is clamped, so -0.2
    // draws as 0 and 1.3 as a full bar.
    if (progress == null) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = HfColors.mint)
    } else {
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth(),
            color = HfColors.mint,
        )
    }
}
