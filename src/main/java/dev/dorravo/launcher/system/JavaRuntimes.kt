/*
 * Finds, downloads and selects Java runtimes for launches. discover scans several sources in a
 * fixed order, keeps one entry per real path and caches the result in found. resolve prefers the
 * configured runtime and otherwise picks from that cache, running discovery when the cache is
 * empty. download and useExisting both end by writing the chosen home into the Java config, which
 * configured reads back on later calls. majorOf is the shared test for a usable home: bin/java
 * must exist and a version must be readable.
 */
package dev.dorravo.launcher.system

import dev.dorravo.launcher.AppDirs
import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.config.JavaConfig
import dev.dorravo.launcher.download.DownloadRequest
import dev.dorravo.launcher.launch.osName
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Java runtimes: found on this machine, downloaded into the Java install folder, or picked by the player. */
internal class JavaRuntimes(private val service: LauncherService) {
    /** The last discovery's finds. */
    @Volatile
    var found: List<JavaInstallation> = emptyList()
        /**
         * Written only at the end of discover. Volatile makes other threads read the newest list.
         */
        private set

    fun defaultInstallDir(): Path = AppDirs.dataDir().resolve("java")

    /**
     * A configured storage path overrides the default folder under the data directory.
     */
    private fun installDir(): Path = service.config.value.storage.javaInstallDir?.let { Path.of(it) } ?: defaultInstallDir()

    /**
     * Looks in the install folder, the configured path, JAVA_HOME and PATH, then the usual folders,
     * reporting the finds so far after each phase that adds some; one entry per real path.
     */
    suspend fun discover(onBatch: (List<JavaInstallation>) -> Unit): List<JavaInstallation> = withContext(Dispatchers.IO) {
        // Insertion order keeps the phase order, and the first phase to find a real path wins. A
        // managed runtime also named by JAVA_HOME therefore stays managed.
        val byRealPath = LinkedHashMap<Path, JavaInstallation>()
        // Phases are lambdas so that each source is read only when its turn comes.
        val phases = listOf<Pair<String, () -> List<Path>>>(
            "managed" to { homesUnder(installDir()) },
            "configured" to { listOfNotNull(service.config.value.java.path?.let { Path.of(it) }) },
            "system" to { listOfNotNull(System.getenv("JAVA_HOME")?.let { Path.of(it) }) + pathHomes() },
            "system" to { USUAL_FOLDERS.flatMap { homesUnder(Path.of(it)) } },
        )
        for ((source, homes) in phases) {
            val before = byRealPath.size
            for (home in homes()) {
                // Paths that do not exist or cannot be resolved are skipped.
                val real = runCatching { home.toRealPath() }.getOrNull() ?: continue
                if (real !in byRealPath) majorOf(real)?.let { byRealPath[real] = JavaInstallation(home.toString(), it, source) }
            }
            // onBatch gets the whole list so far, not just the new finds, and is not called when a
            // phase adds nothing.
            if (byRealPath.size > before) onBatch(byRealPath.values.toList())
        }
        byRealPath.values.toList().also { found = it }
    }

    /** The configured Java if it is usable, else a found one of [major] (discovering once if needed). */
    suspend fun resolve(major: Int): JavaInstallation? =
        configured() ?: found.ifEmpty { discover {} }.firstOrNull { it.majorVersion == major }

    fun configured(): JavaInstallation? = service.config.value.java.path?.let { path ->
        val home = Path.of(path)
        // Returns null when no path is configured or the folder has no usable java. A path inside
        // the install folder is reported as managed.
        majorOf(home)?.let { JavaInstallation(path, it, if (home.startsWith(installDir())) "managed" else "configured") }
    }

    /** Downloads Java [major] for this system, unpacks it into the install folder and configures it. */
    @OptIn(ExperimentalPathApi::class)
    suspend fun download(major: Int): JavaInstallation = withContext(Dispatchers.IO) {
        // The runtime API names macOS mac. arch maps amd64 or x86_64 to x64 and arm64 to aarch64,
        // and other values pass through unchanged.
        val os = if (osName == "osx") "mac" else osName
        val arch = when (val a = System.getProperty("os.arch")) {
            "amd64", "x86_64" -> "x64"
            "arm64" -> "aarch64"
            else -> a
        }
        val url = "${service.config.value.endpoints.javaRuntime}/binary/latest/$major/ga/$os/$arch/jre/hotspot/normal/eclipse"
        val archive = AppDirs.downloadDir().resolve("java-$major.archive")
        val dest = installDir().resolve(major.toString())
        // The old archive and any earlier unpack of this major are removed first so that the new
        // files do not mix with old ones.
        Files.deleteIfExists(archive)
        dest.deleteRecursively()
        Files.createDirectories(dest)
        service.downloader().download(DownloadRequest("java $major", url, archive))
        // tar reads tar.gz everywhere and zip where it is bsdtar (Windows, macOS), the archives served there.
        val tar = ProcessBuilder("tar", "-xf", archive.toString(), "-C", dest.toString()).redirectErrorStream(true).start()
        // The output is read fully before waitFor so that a full pipe cannot block tar. On a
        // nonzero exit it becomes the error message.
        val output = tar.inputStream.bufferedReader().readText()
        check(tar.waitFor() == 0) { "Unpack Java $major: $output" }
        Files.deleteIfExists(archive)
        // Archives unpack into a top-level folder, on macOS with Contents/Home inside, so the home
        // is searched for rather than assumed.
        val home = homesUnder(dest).firstOrNull() ?: error("No Java in the Java $major download")
        val installed = JavaInstallation(home.toString(), majorOf(home) ?: error("No version in $home"), "managed")
        service.updateConfig { it.copy(java = JavaConfig(installed.path)) }
        installed
    }

    /** Configures the Java in [home] after checking that it has bin/java and a readable version. */
    fun useExisting(home: Path): JavaInstallation {
        // A missing bin/java throws IllegalArgumentException and an unreadable version throws
        // IllegalStateException. In both cases the config is left unchanged.
        require(Files.isRegularFile(javaExe(home))) { "No bin/java in $home" }
        val installed = JavaInstallation(home.toString(), majorOf(home) ?: error("Unknown Java version in $home"), "configured")
        service.updateConfig { it.copy(java = JavaConfig(installed.path)) }
        return installed
    }

    companion object {
        /**
         * Common install roots on Linux, macOS and Windows. Roots absent on this machine yield
         * nothing.
         */
        private val USUAL_FOLDERS = listOf(
            "/usr/lib/jvm", "/usr/java", "/opt/java", "/Library/Java/JavaVirtualMachines",
            "C:\\Program Files\\Java", "C:\\Program Files\\Eclipse Adoptium",
        )

        private val EXE = if (osName == "windows") "java.exe" else "java"

        fun javaExe(home: Path): Path = home.resolve("bin").resolve(EXE)

        /** Java homes in [root] down to four levels (macOS keeps them in Contents/Home). */
        private fun homesUnder(root: Path): List<Path> = runCatching {
            // Depth 4 reaches homes such as root/jdk/Contents/Home. A missing or unreadable root
            // yields an empty list.
            Files.walk(root, 4).use { paths -> paths.filter { Files.isRegularFile(javaExe(it)) }.toList() }
        }.getOrDefault(emptyList())

        private fun pathHomes(): List<Path> = System.getenv("PATH").orEmpty().split(File.pathSeparator).mapNotNull {
            // Resolving java in each PATH entry follows symlinks to the real binary, whose
            // grandparent is the home. Entries without java are dropped.
            runCatching { Path.of(it).resolve(EXE).toRealPath().parent.parent }.getOrNull()
        }

        /** The major version from the `release` file's JAVA_VERSION, else from `java -version`. */
        fun majorOf(home: Path): Int? {
            if (!Files.isRegularFile(javaExe(home))) return null
            val release = home.resolve("release")
            // The release file is read when present, which avoids starting a process. Otherwise
            // the version command's stderr is merged into the read stream.
            val text = if (Files.isRegularFile(release)) Files.readString(release) else runCatching {
                val process = ProcessBuilder(javaExe(home).toString(), "-version").redirectErrorStream(true).start()
                process.inputStream.bufferedReader().readText().also { process.waitFor() }
            }.getOrDefault("")
            // Takes the quoted value after JAVA_VERSION= or after version.
            val version = Regex("(?:JAVA_VERSION=|version )\"([^\"]+)\"").find(text)?.groupValues?.get(1) ?: return null
            val parts = version.split('.', '_', '-', '+')
            // Old versions start with 1: 1.8.0_392 splits to 1, 8, 0, 392 and gives 8. 17.0.2
            // gives 17, and a non-numeric part gives null.
            return (if (parts[0] == "1") parts.getOrNull(1) else parts[0])?.toIntOrNull()
        }
    }
}
