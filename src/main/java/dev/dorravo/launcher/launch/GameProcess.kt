package dev.dorravo.launcher.launch

/**
 * A run of the game: [id] is the process id, [startTime] its start in epoch milliseconds,
 * [logFile] the file its output is written to. [stopped] is set when the player stopped it (such a
 * run keeps no [exitCode]), [hasCrashed] when the game wrote a crash report during the run.
 */
data class GameProcess(
    val id: Long,
    val name: String,
    val startTime: Long,
    val logFile: String,
    val isRunning: Boolean = true,
    val exitCode: Int? = null,
    val stopped: Boolean = false,
    val hasCrashed: Boolean = false,
)
