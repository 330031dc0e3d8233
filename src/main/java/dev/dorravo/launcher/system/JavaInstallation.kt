package dev.dorravo.launcher.system

/** A Java runtime: its home folder, major version and [source] ("managed", "configured" or "system"). */
data class JavaInstallation(val path: String, val majorVersion: Int, val source: String)
