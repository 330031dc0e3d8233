package dev.dorravo.launcher.j

import kotlinx.coroutines.CancellationException

/** True for a coroutine cancellation, anywhere in the cause chain. */
fun Throwable.isCancellation(): Boolean = generateSequence(this) { it.cause }.any { it is CancellationException }

/** Decides which failures are not worth showing the player. */
object ErrorFilter {
    /** Cancellations are ignorable: they come from leaving a screen or stopping an operation. */
    fun isIgnorable(t: Throwable): Boolean = t.isCancellation()
}
