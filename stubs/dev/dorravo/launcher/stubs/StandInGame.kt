/*
 * Runs no game at all; it only echoes its launch settings, then idles or exits.
 */
package dev.dorravo.launcher.stubs

import java.lang.management.ManagementFactory
import kotlin.system.exitProcess

/** Stand-in for the game itself: prints what it was given, then runs until stopped or exits with `-Dstandin.exit=N`. */
object StandInGame {
    @JvmStatic
    fun main(args: Array<String>) {
        println("[StandInGame] started")
        println("[StandInGame] args: ${args.joinToString(" ")}")
        println("[StandInGame] jvm: ${ManagementFactory.getRuntimeMXBean().inputArguments.joinToString(" ")}")
        println("[StandInGame] heapMax=${Runtime.getRuntime().maxMemory() / (1024 * 1024)}m")
        for (key in listOf("standin.loader", "standin.exit")) println("[StandInGame] $key=${System.getProperty(key)}")
        System.getProperty("standin.exit")?.let { exitProcess(it.toInt()) }
        while (true) Thread.sleep(1000)
    }
}
