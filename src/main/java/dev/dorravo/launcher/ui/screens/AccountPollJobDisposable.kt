/*
 * When Compose disposes the effect, this cancels whatever poll job the shared state holds, and
 * skips a null.
 */
package dev.dorravo.launcher.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class AccountPollJobDisposable(private val pollJob: MutableState<Job?>) : DisposableEffectResult {
    override fun dispose() {
        pollJob.value?.cancel()
    }
}
