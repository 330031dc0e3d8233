/*
 * Writes timestamped launcher lines to stdout or stderr and appends the same line to a per-day log
 * file in the logs directory. Each line has the form HH:mm:ss [LEVEL] message. The file name takes
 * the date at write time, so lines written after midnight go to the next day's file.
 */
package dev.dorravo.launcher.logging

import dev.dorravo.launcher.AppDirs
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Prints launcher lines and appends each to today's `logs/launcher-<date>.log`. Never calls LogBuffer. */
object Console {
    private val time = DateTimeFormatter.ofPattern("HH:mm:ss")

    fun timestamp(): String = LocalTime.now().format(time)

    fun info(message: String) = write(System.out, "INFO", message)

    fun error(message: String) = write(System.err, "ERROR", message)

    private fun write(stream: java.io.PrintStream, level: String, message: String) {
        val line = "${timestamp()} [$level] $message"
        stream.println(line)
        // A log file that cannot be written does not stop the launcher.
        runCatching {
            val dir = Files.createDirectories(AppDirs.logsDir())
            // Serializes appends across threads so that lines from concurrent callers do not
            // interleave in the file.
            synchronized(this) {
                Files.writeString(
                    dir.resolve("launcher-${LocalDate.now()}.log"),
                    line + "\n",
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND,
                )
            }
        }
    }
}
