/*
 * Plain value types for the log view: each entry pairs a LogLevel with its text, and each
 * LogFilter carries its chip's label.
 */
package dev.dorravo.launcher.ui.screens

/** One line of the log view, with the level parseLogLine gave it. */
data class LogEntry(val level: LogLevel, val text: String)

enum class LogLevel {
    Error,
    Warn,
    Game,
    Info,
    Other,
}

/** The log view's filter chips, in chip order. */
enum class LogFilter(val label: String) {
    All("Все"),
    Error("Ошибки"),
    Warn("Предупреждения"),
    Info("Инфо"),
}
