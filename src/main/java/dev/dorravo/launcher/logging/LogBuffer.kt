package dev.dorravo.launcher.logging

import dev.dorravo.launcher.AppDirs
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.util.ArrayDeque
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.io.path.readText

/** In-memory ring buffer of recent launcher log lines, exposed as a flow for live display.
 *  Buffer changes are serialized behind a lock; console echoes run on the caller's thread
 *  after the lock is released. */
object LogBuffer {
    private const val MAX = 3000
    private val FLUSH_EVERY = 12

    private val buffer = ArrayDeque<String>(MAX)
    private val mutableLines = MutableStateFlow<List<String>>(emptyList())
    @JvmStatic
    val lines: StateFlow<List<String>> = mutableLines

    // GAME lines added since the last publish: game output is published in batches of
    // FLUSH_EVERY (each publish copies the whole buffer), other lines are published at once.
    @Volatile
    private var pendingWrites = 0

    fun info(msg: String) = append("INFO", msg, echo = true)

    fun error(msg: String) = append("ERROR", msg, echo = true)

    /** Adds a line at the given level. GAME lines are published in batches, all others
     *  immediately; with [echo] the message is also written to the console. */
    fun append(level: String, message: String, echo: Boolean) {
        val line = "${Console.timestamp()} [$level] $message"
        val gameLog = level == "GAME"
        synchronized(this) {
            // Dropping the oldest line first keeps the buffer at no more than MAX entries.
            if (buffer.size >= MAX) buffer.removeFirst()
            buffer.addLast(line)
            when {
                !gameLog -> {
                    publish()
                    // The snapshot just published already includes any pending GAME lines, so the
                    // batch restarts.
                    pendingWrites = 0
                }

                // Only GAME lines reach this branch, so the counter rises only for them; the 12th
                // pending line triggers a publish.
                ++pendingWrites >= FLUSH_EVERY -> {
                    publish()
                    pendingWrites = 0
                }
            }
        }
        if (echo) if (level == "ERROR") Console.error(message) else Console.info(message)
    }

    fun flush() = synchronized(this) { publish(); pendingWrites = 0 }

    fun clear() = synchronized(this) {
        buffer.clear()
        pendingWrites = 0
        // Publishes the empty list at once instead of waiting for the next append.
        mutableLines.value = emptyList()
    }

    private fun publish() {
        val snapshot = buffer.toList()
        // Skips setting a snapshot equal to the one already published.
        if (snapshot != mutableLines.value) mutableLines.value = snapshot
    }

    /** Returns today's log file's recent lines (newest last), or an empty string if it is missing. */
    @JvmStatic
    fun readTodayLog(): String {
        val today = LocalDate.now()
        // LocalDate prints in ISO year-month-day form, so one file name matches per calendar day.
        val file = AppDirs.logsDir().resolve("launcher-$today.log")
        if (!Files.exists(file)) return ""
        // Only the tail is needed.
        return file.readText(Charsets.UTF_8).lineSequence().toList().takeLast(300).joinToString("\n")
    }

    /** Reads a specific log file as text, keeping its last lines (most recent last). Returns an
     *  empty string for a blank path or a missing file. */
    @JvmStatic
    fun readLogFile(path: String?): String {
        if (path.isNullOrBlank()) return ""
        val file = Path.of(path)
        if (!Files.exists(file)) return ""
        // MAX / 3 keeps the last 1000 lines.
        return Files.readAllLines(file, StandardCharsets.UTF_8).takeLast(MAX / 3).joinToString("\n")
    }
}
