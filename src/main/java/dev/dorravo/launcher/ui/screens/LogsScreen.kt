/*
 * Shows game and launcher log output as a list that can be filtered and scrolls itself to the end,
 * with buttons to refresh, clear and copy diagnostics, and a status card for the current game
 * process. Lines come from the service's live log flow in live mode, or from a text snapshot read
 * on demand otherwise. Each line gets a level from substring checks, then passes through the
 * selected filter chip and is colored by level. The screen starts in live mode, the refresh button
 * switches it to snapshot mode, and clearing the buffer switches it back.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.platform.DiagnosticsClipboard
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.ui.components.GlassCard
import dev.dorravo.launcher.ui.components.GhostButton
import dev.dorravo.launcher.ui.components.HfFilterChip
import dev.dorravo.launcher.ui.components.HfIcons
import dev.dorravo.launcher.ui.components.ScrollableLazyPage
import dev.dorravo.launcher.ui.i18n.appStrings
import dev.dorravo.launcher.ui.theme.HfColors

/**
 * Checks run in order and the first hit wins, all case-insensitive. So "[WARN] Exception caught"
 * becomes Error, because "Exception" is tested before "[WARN". " ERROR " matches only with a space
 * on both sides.
 */
internal fun parseLogLine(line: String): LogEntry {
    val level = when {
        line.contains("[ERROR]", ignoreCase = true) ||
            line.contains(" ERROR ", ignoreCase = true) ||
            line.contains("Exception", ignoreCase = true) ||
            line.contains("Error:", ignoreCase = true) -> LogLevel.Error
        line.contains("[WARN", ignoreCase = true) || line.contains(" WARNING ", ignoreCase = true) -> LogLevel.Warn
        line.contains("[GAME]", ignoreCase = true) -> LogLevel.Game
        line.contains("[INFO]", ignoreCase = true) -> LogLevel.Info
        else -> LogLevel.Other
    }
    return LogEntry(level, line)
}

/**
 * Trailing whitespace is trimmed and blank lines are dropped before parsing. So "a\n\n b \n"
 * yields two entries, "a" and " b", and the leading space stays.
 */
private fun parseLogLines(raw: String): List<LogEntry> =
    raw.lineSequence().map { it.trimEnd() }.filter { it.isNotBlank() }.map { parseLogLine(it) }.toList()

/**
 * The when must be exhaustive and covers four filters. Every level falls under exactly one of
 * Error, Warn or Info, so those three chip counts add up to the All count.
 */
private fun matches(entry: LogEntry, filter: LogFilter): Boolean = when (filter) {
    LogFilter.All -> true
    LogFilter.Error -> entry.level == LogLevel.Error
    LogFilter.Warn -> entry.level == LogLevel.Warn
    LogFilter.Info -> entry.level == LogLevel.Info || entry.level == LogLevel.Game || entry.level == LogLevel.Other
}

/**
 * Only Other uses a modified theme color: the text color at 85% alpha.
 */
private fun color(entry: LogEntry): Color = when (entry.level) {
    LogLevel.Error -> Color(0xFFF87171)
    LogLevel.Warn -> HfColors.gold
    LogLevel.Game -> HfColors.auroraTeal
    LogLevel.Info -> HfColors.muted
    LogLevel.Other -> HfColors.text.copy(alpha = 0.85f)
}

@Composable
fun LogsScreen(service: LauncherService, modifier: Modifier = Modifier) {
    val live by service.liveLog.collectAsState()
    val process by service.gameProcess.collectAsState()
    // An empty snapshotLog makes the entries fall back to the live lines joined with newlines,
    // including in snapshot mode.
    var snapshotLog by remember { mutableStateOf("") }
    var liveMode by remember { mutableStateOf(true) }
    var filter by remember { mutableStateOf(LogFilter.All) }
    // Once set to true, copied is never set back to false in this composable, so the button keeps
    // showing the copied label.
    var copied by remember { mutableStateOf(false) }
    val i18n = appStrings()

    // Outside live mode, re-read the log snapshot when new output arrives or the exit code changes.
    LaunchedEffect(live.size, process?.exitCode) {
        if (!liveMode) {
            snapshotLog = service.readLogSnapshot()
        }
    }

    // In live mode each live element is parsed as it is, with no trimming and no blank-line
    // filtering. Only the snapshot path goes through parseLogLines.
    val entries = remember(liveMode, live, snapshotLog) {
        if (liveMode) live.map(::parseLogLine)
        else parseLogLines(if (snapshotLog.isNotBlank()) snapshotLog else live.joinToString("\n"))
    }
    // Recomputed only when the entries or the selected filter change.
    val filtered = remember(entries, filter) { entries.filter { matches(it, filter) } }

    val listState: LazyListState = rememberLazyListState()
    // Keyed on the count, so a new line or a filter change scrolls to the last item. A filter
    // switch that yields the same count does not scroll.
    LaunchedEffect(filtered.size) {
        if (filtered.isNotEmpty()) listState.animateScrollToItem(filtered.lastIndex)
    }

    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // fill = false lets the title column shrink below its weight share, which leaves room
            // for the button row.
            Column(Modifier.weight(1f, fill = false).padding(end = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Логи", color = HfColors.text, style = MaterialTheme.typography.headlineSmall)
                Text(
                    "Вывод игры и лаунчера. Фильтруйте по уровню или обновите после запуска.",
                    color = HfColors.muted, style = MaterialTheme.typography.bodySmall,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // liveMode is set to false before the read, so the new snapshot is shown in
                // snapshot mode. Later live output or a new exit code then triggers re-reads
                // through the effect above.
                GhostButton(
                    "Обновить",
                    onClick = {
                        liveMode = false
                        snapshotLog = service.readLogSnapshot()
                    },
                    icon = HfIcons.refresh,
                )
                // Empties the service's live buffer and drops the snapshot, so the list starts
                // again from live output only.
                GhostButton("Очистить буфер", onClick = {
                    service.clearLiveLog()
                    snapshotLog = ""
                    liveMode = true
                })
                // The report is built by the service when clicked and handed straight to the
                // clipboard helper.
                GhostButton(
                    if (copied) i18n.diagnosticsCopied else i18n.copyDiagnostics,
                    onClick = { DiagnosticsClipboard.copy(service.buildDiagnosticsReport()); copied = true },
                )
            }
        }

        // The status card is shown only while the service holds a process. A null process hides
        // it.
        process?.let { p -> GlassCard(Modifier.fillMaxWidth()) { ProcessStatus(p) { service.stopGame() } } }

        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Counts are taken over all entries, not the filtered list, so each chip shows its own
            // total whichever chip is selected.
            LogFilter.entries.forEach { f ->
                val count = entries.count { matches(it, f) }
                LogFilterChip(label = f.label, count = count, selected = filter == f) { filter = f }
            }
        }

        // weight(1f) gives the log card all the height left after the header, the status card and
        // the chips.
        GlassCard(Modifier.fillMaxWidth().weight(1f)) {
            if (filtered.isEmpty()) {
                Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopStart) {
                    // Two cases are kept apart: nothing parsed at all, or entries that exist but
                    // none of which match the current filter.
                    Text(
                        if (entries.isEmpty()) "Логов пока нет." else "Нет записей для «${filter.label}».",
                        color = HfColors.muted, style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                ScrollableLazyPage(
                    Modifier.fillMaxSize(),
                    listState = listState,
                ) {
                    // Items are addressed by position with no keys, so a filter change rebuilds
                    // the rows by index.
                    items(filtered.size) { idx ->
                        val entry = filtered[idx]
                        Text(
                            entry.text,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            color = color(entry),
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LogFilterChip(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // Puts the count in brackets after the label, e.g. label "Error" with count 3 gives "Error
    // (3)".
    HfFilterChip(label = "$label ($count)", selected = selected, onClick = onClick)
}

@Composable
private fun ProcessStatus(process: GameProcess, onStop: () -> Unit) {
    // isRunning is checked before stopped, and stopped before exitCode, so exitCode decides the
    // label only when both are false; a null exitCode then gives the unknown label.
    val statusLabel = when {
        process.isRunning -> "Запущена"
        process.stopped -> "Остановлена"
        process.exitCode == 0 -> "Завершена"
        process.exitCode != null -> "Ошибка (код ${process.exitCode})"
        else -> "Неизвестно"
    }
    val chip = when {
        process.isRunning -> HfColors.mint
        // Gold only for a non-null, non-zero exitCode while stopped is false; every other state that
        // is not running is muted.
        process.exitCode != null && process.exitCode != 0 && !process.stopped -> HfColors.gold
        else -> HfColors.muted
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            // The name and status line takes the chip color chosen above, while PID and log path
            // stay muted.
            Text("${process.name} · $statusLabel", color = chip, style = MaterialTheme.typography.titleSmall)
            Text("PID ${process.id}", color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
            Text(process.logFile, color = HfColors.muted, style = MaterialTheme.typography.bodySmall)
        }
        // The stop action is offered only while isRunning is true, the same state that shows the
        // running label.
        if (process.isRunning) {
            GhostButton("Стоп", onClick = onStop, icon = HfIcons.stop)
        }
    }
}
