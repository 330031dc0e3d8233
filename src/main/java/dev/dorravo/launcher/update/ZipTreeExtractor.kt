/*
 * Puts downloaded launcher releases on disk. unzip mounts a zip as a file system and feeds its
 * root to copyTree, which also serves plain folder copies, and the find helpers locate the
 * AppImage, the dmg or the app-image root inside an unpacked tree. copyTree refuses any entry
 * whose normalized target leaves the destination, and after each file copy it re-applies the
 * executable bit that staysExecutable decides on.
 */
package dev.dorravo.launcher.update

import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.name

/**
 * Unpacks release zips and copies app-image trees. Executable bits survive: those a zip records, and
 * always those of files in a `bin/` folder and of `jspawnhelper`.
 */
object ZipTreeExtractor {
    /** Extracts [zip] into [dest], creating it; an entry that would land outside [dest] fails the extraction. */
    fun unzip(zip: Path, dest: Path) {
        // The zip file system reads the unix permissions the zip records; entries without them are not executable.
        val env = mapOf("enablePosixFileAttributes" to "true", "defaultPermissions" to "rw-r--r--")
        // use closes the zip file system only after copyTree returns, because the source paths
        // being walked belong to it.
        FileSystems.newFileSystem(zip, env).use { fs -> copyTree(fs.getPath("/"), dest) }
    }

    /** The first `*.AppImage` file in [root] or a folder directly under it; null when there is none or no [root]. */
    fun findAppImageFile(root: Path): Path? = findFile(root, ".AppImage")

    /** The first `*.dmg` file in [root] or a folder directly under it; null when there is none or no [root]. */
    fun findDmgFile(root: Path): Path? = findFile(root, ".dmg")

    /**
     * The app-image root in [root]: the least deep folder (at most three levels down) that holds `app/`.
     * When none does, `root/app`, a missing folder, so that nothing is copied from a tree without the program.
     */
    fun findAppImageRoot(root: Path): Path {
        if (!Files.isDirectory(root)) return root.resolve("app")
        // The depth limit of 3 counts from root, so root/a/b/c can still be picked. Example: when
        // root/img and root/img/sub both hold app/, root/img has fewer name parts and wins.
        return Files.walk(root, 3).use { paths ->
            paths.filter { Files.isDirectory(it.resolve("app")) }.min(compareBy { it.nameCount }).orElse(null)
        } ?: root.resolve("app")
    }

    /** Copies the contents of [src] into [dst], creating it and keeping links, attributes and executable bits. */
    fun copyTree(src: Path, dst: Path) {
        // The absolute, normalized destination is computed once and serves as the fixed prefix for
        // the containment check below.
        val root = Files.createDirectories(dst).toAbsolutePath().normalize()
        Files.walk(src).use { paths ->
            for (path in paths) {
                val relative = src.relativize(path).toString()
                // Example: an entry named ../evil under destination /d normalizes to /evil, which
                // does not start with /d, so the copy stops with an IOException.
                val target = root.resolve(relative).normalize()
                if (!target.startsWith(root)) throw IOException("Entry outside the destination: $relative")
                // Folders are only created, never copied, so existing target folders are reused.
                // With NOFOLLOW_LINKS, a link to a folder is not a directory here and gets copied
                // as a link.
                if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                    Files.createDirectories(target)
                    continue
                }
                Files.copy(
                    path,
                    target,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES,
                    LinkOption.NOFOLLOW_LINKS,
                )
                // A copied link is not a regular file when links are not followed, so only real
                // files get the bit.
                if (Files.isRegularFile(target, LinkOption.NOFOLLOW_LINKS) && staysExecutable(path)) {
                    markExecutable(target)
                }
            }
        }
    }

    /** Deletes [path] and everything under it without following links; a missing path or a file that cannot go is skipped. */
    @OptIn(ExperimentalPathApi::class)
    fun deleteRecursively(path: Path) {
        runCatching { path.deleteRecursively() }
    }

    /** Makes [path] executable for everyone (nothing on systems without the bit). */
    fun markExecutable(path: Path) {
        path.toFile().setExecutable(true, false)
    }

    /**
     * True for anything directly inside a folder named bin, for jspawnhelper by name, or when the
     * source records owner execute. A source without POSIX permissions makes the lookup throw,
     * which counts as false.
     */
    private fun staysExecutable(path: Path): Boolean =
        path.parent?.fileName?.toString() == "bin" ||
            path.name == "jspawnhelper" ||
            runCatching {
                PosixFilePermission.OWNER_EXECUTE in Files.getPosixFilePermissions(path, LinkOption.NOFOLLOW_LINKS)
            }.getOrDefault(false)

    private fun findFile(root: Path, suffix: String): Path? {
        if (!Files.isDirectory(root)) return null
        // Depth 2 covers files in root and in its direct subfolders; the first match in walk order
        // is returned.
        return Files.walk(root, 2).use { paths ->
            paths.filter { Files.isRegularFile(it) && it.name.endsWith(suffix, ignoreCase = true) }.findFirst().orElse(null)
        }
    }
}
