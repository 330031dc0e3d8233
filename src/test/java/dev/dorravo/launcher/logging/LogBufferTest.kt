/*
 * Checks LogBuffer's line cap and its batching of GAME lines; each test clears the shared
 * singleton first.
 */
package dev.dorravo.launcher.logging

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LogBufferTest {
    @Test
    fun keepsNewestLinesUpToCap() {
        LogBuffer.clear()
        repeat(3001) { LogBuffer.append("INFO", "line $it", echo = false) }
        val lines = LogBuffer.lines.value
        assertEquals(3000, lines.size)
        assertTrue(lines.first().endsWith("line 1"))
        assertTrue(lines.last().endsWith("line 3000"))
    }

    @Test
    fun publishesGameLinesInBatches() {
        LogBuffer.clear()
        repeat(11) { LogBuffer.append("GAME", "game $it", echo = false) }
        assertEquals(0, LogBuffer.lines.value.size)
        LogBuffer.append("GAME", "game 11", echo = false)
        assertEquals(12, LogBuffer.lines.value.size)
        LogBuffer.append("GAME", "game 12", echo = false)
        // Twelve game lines are published together; the next game line waits until the INFO line
        // publishes it too, giving 14.
        LogBuffer.append("INFO", "launcher", echo = false)
        assertEquals(14, LogBuffer.lines.value.size)
    }
}
