/*
 * Finds where the running launcher lives and what it needs to restart or update itself.
 * installRoot walks up from the jar that loaded this class to the app-image root, and the other
 * functions take that root to find the relaunch command, the bundled java, the app jars and the
 * install channel. The channel is read from the marker file that writeInstallChannelMarker leaves;
 * without one it is guessed from the OS and the APPIMAGE variable.
 */
package dev.dorravo.launcher.update

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.io.path.readText

/**
 * Where the running launcher is installed. The install root is the folder of an app image that holds
 * `app/` (the program's jars) and `runtime/` (its Java); on Linux that is the image's `lib/`.
 */
object LauncherInstallLocator {
    private const val CHANNEL_MARKER = ".install-channel"

    /**
     * Read once when the object loads; an os.name such as "Windows 11" lowercases to a string that
     * contains "win".
     */
    private val windows = System.getProperty("os.name").lowercase().contains("win")

    /**
     * The install root of the running classes, or null when they are not loaded from a jar in `<root>/app`;
     * the `hf.installRoot` system property, when set, names it instead.
     */
    fun installRoot(): Path? {
        // A non-blank override wins without any check that the folder exists or has the expected
        // layout.
        System.getProperty("hf.installRoot")?.takeIf { it.isNotBlank() }?.let { return Path.of(it) }
        val location = LauncherInstallLocator::class.java.protectionDomain.codeSource?.location ?: return null
        // toURI can fail for an odd location, and Path.of fails for a URI outside the default file
        // system; either way the result is null.
        val jar = runCatching { Path.of(location.toURI()) }.getOrNull() ?: return null
        // Example: /opt/x/lib/app/launcher.jar gives /opt/x/lib. Classes loaded from a folder
        // rather than a jar are not a regular file, so they give null.
        if (!jar.isRegularFile() || jar.parent?.name != "app") return null
        return jar.parent.parent
    }

    /**
     * The command that starts the launcher installed at [root]: the AppImage while running from one, else
     * the app image's launcher (`bin/<name>` beside a Linux `lib/`, `MacOS/<name>` in a macOS bundle,
     * `<name>.exe` on Windows); empty when there is none.
     */
    fun relaunchCommand(root: Path): List<String> {
        // Inside an AppImage, the file that APPIMAGE names is what gets run, so the image layout
        // is not searched.
        System.getenv("APPIMAGE")?.takeIf { it.isNotBlank() }?.let { return listOf(it) }
        val dirs = if (windows) listOf(root) else listOf(root.resolveSibling("bin"), root.resolve("MacOS"))
        // Entries are taken in listing order, so the first candidate found is used. On Windows
        // only .exe files count; elsewhere any executable regular file does.
        val launcher = dirs.filter(Files::isDirectory).flatMap { it.listDirectoryEntries() }.firstOrNull {
            it.isRegularFile() && if (windows) it.name.endsWith(".exe") else Files.isExecutable(it)
        }
        return listOfNotNull(launcher?.toAbsolutePath()?.toString())
    }

    /** The java executable of the runtime bundled at [root]. */
    fun bundledJava(root: Path): Path = root.resolve("runtime").resolve("bin").resolve(if (windows) "java.exe" else "java")

    /** The program's jars at [root], sorted by name; empty when there are none. */
    fun appClasspathJars(root: Path): List<Path> {
        val app = root.resolve("app")
        if (!Files.isDirectory(app)) return emptyList()
        // Sorting gives a fixed classpath order, whatever order the directory lists its entries
        // in.
        return app.listDirectoryEntries("*.jar").sorted()
    }

    /** Records at [installRoot] the release asset it was installed from, which [channel] reads. */
    fun writeInstallChannelMarker(assetId: String, installRoot: Path) {
        Files.writeString(installRoot.resolve(CHANNEL_MARKER), assetId)
    }

    /** The channel recorded at [root], otherwise the one this system and layout imply. */
    fun channel(root: Path? = installRoot()): InstallChannel {
        // trim drops a trailing newline or spaces around the id, so a marker that ends with a
        // newline still matches.
        val recorded = root?.resolve(CHANNEL_MARKER)?.takeIf { it.isRegularFile() }?.readText()?.trim()
        // A missing or unknown id falls through to the OS guess instead of failing.
        InstallChannel.entries.firstOrNull { it.assetId == recorded }?.let { return it }
        val os = System.getProperty("os.name").lowercase()
        return when {
            windows -> InstallChannel.WINDOWS_INSTALLER
            os.contains("mac") -> InstallChannel.MAC_DMG
            // On a non-mac, non-Windows system, a set APPIMAGE means the launcher runs from an
            // AppImage; otherwise it is an unpacked app-image tree.
            !System.getenv("APPIMAGE").isNullOrBlank() -> InstallChannel.LINUX_APPIMAGE
            else -> InstallChannel.APP_IMAGE_TREE
        }
    }
}
