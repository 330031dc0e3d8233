package dev.dorravo.launcher.instance

import dev.dorravo.launcher.loader.LoaderType
import java.nio.file.Path

/** A game folder with its version and loader; "default" is the game server's own instance. */
data class LauncherInstance(
    val id: String,
    val name: String,
    val gameVersion: String,
    val loader: LoaderType,
    val loaderVersion: String?,
    val gameDir: Path,
    val packVersion: String? = null,
)
