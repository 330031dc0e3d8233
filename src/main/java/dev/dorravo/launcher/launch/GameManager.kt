/*
 * Coordinates everything between pressing play and a running game. GameManager owns the Java,
 * game-file, loader and pack helpers, and publishes instances, pack updates, the running
 * operation, readiness and the game process as state flows. prepare runs under one mutex shared by
 * launch, prewarm and pack installs, and brings the preferred instance's pack, game files, loader
 * profile and Java into place. command merges the vanilla version file with the loader profile
 * into a Java command line. start runs that line and copies the game's output to the live log and
 * to a per-run file until the game exits; stopGame ends the process.
 */
package dev.dorravo.launcher.launch

import dev.dorravo.launcher.LauncherService
import dev.dorravo.launcher.auth.Account
import dev.dorravo.launcher.instance.InstanceOperation
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModpackUpdate
import dev.dorravo.launcher.instance.PackStore
import dev.dorravo.launcher.instance.RemotePack
import dev.dorravo.launcher.loader.FabricProfiles
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.logging.LogBuffer
import dev.dorravo.launcher.system.JavaInstallation
import dev.dorravo.launcher.system.JavaRuntimes
import dev.dorravo.launcher.system.SystemProfiles
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** [ru] or [en], by the launcher's language. */
internal fun LauncherService.say(ru: String, en: String): String = if (config.value.ui.locale == "en") en else ru

/** Java, game files, instances, the server pack, readiness and the game process. */
class GameManager(private val service: LauncherService) {
    /**
     * All helpers work through the same service, and the loader helper reads version files through
     * files.
     */
    private val java = JavaRuntimes(service)
    private val files = GameFiles(service)
    private val fabric = FabricProfiles(service, files)
    private val packs = PackStore(service)

    /** One preparation (launch, prewarm, pack install) at a time: they write the same files. */
    private val prepareLock = Mutex()
    /**
     * Kept so that a second prewarm is not started while one is still active.
     */
    private var prewarmJob: Job? = null

    /**
     * Set by start and read by stopGame, which can run on other threads.
     */
    @Volatile
    private var process: Process? = null

    suspend fun discoverJavaPhased(onBatch: (List<JavaInstallation>) -> Unit): List<JavaInstallation> = java.discover(onBatch)

    suspend fun resolveJava(): JavaInstallation? = java.resolve(neededJava(preferredLaunchInstance()))

    /**
     * Readiness is checked again after the download so the Java flag updates.
     */
    suspend fun downloadManagedJava(majorVersion: Int): JavaInstallation =
        service.busy(service.say("Загрузка Java $majorVersion", "Downloading Java $majorVersion")) { java.download(majorVersion) }
            .also { refreshReadiness() }

    fun useExistingJava(javaHome: Path): JavaInstallation = java.useExisting(javaHome)

    fun defaultJavaInstallDir(): Path = java.defaultInstallDir()

    fun currentMetaDir(): Path = files.metaDir()

    fun defaultMetaDir(): Path = files.defaultMetaDir()

    fun setMinecraftMetaDir(dir: Path?) {
        // Only the setting changes: files already in the old folder stay there, and readiness is
        // not rechecked here.
        service.updateConfig { it.copy(storage = it.storage.copy(minecraftMetaDir = dir?.toString())) }
    }

    /** Installs the game files of the server pack's game version, or of the latest release when the catalog can't be read. */
    suspend fun ensureMinecraftReady() {
        service.busy(service.say("Загрузка файлов игры", "Downloading game files")) {
            // A failed catalog fetch, or a catalog without the default pack, falls back to the
            // latest release in the manifest.
            val version = runCatching { catalog().first { it.id == PackStore.DEFAULT }.gameVersion }
                .getOrElse { files.manifest().latest.release }
            files.install(version)
        }
        refreshReadiness()
    }

    /**
     * Filled at construction from the records on disk, before any catalog is fetched; publish()
     * refreshes it.
     */
    private val _instances = MutableStateFlow(packs.instances())
    val instances: StateFlow<List<LauncherInstance>> = _instances

    /** The instance launched last, else the game server's. */
    fun preferredLaunchInstance(): LauncherInstance =
        _instances.value.let { all -> all.find { it.id == service.config.value.lastInstanceId } ?: all.first() }

    private val _cachedModpackUpdates = MutableStateFlow<List<ModpackUpdate>>(emptyList())
    val cachedModpackUpdates: StateFlow<List<ModpackUpdate>> = _cachedModpackUpdates

    /** Fetches the catalog; a newer pack version makes its installed pack not ready, so readiness is checked again. */
    suspend fun refreshModpackCatalog() {
        // A failed fetch throws here, so neither the flows nor readiness are updated.
        packs.refreshCatalog()
        publish()
        refreshReadiness()
    }

    /**
     * The cached catalog is reused within its five fresh minutes; otherwise it is fetched again
     * and the flows are republished.
     */
    private suspend fun catalog(): List<RemotePack> =
        packs.catalog?.takeIf { packs.isFresh() } ?: packs.refreshCatalog().also { publish() }

    private fun publish() {
        _instances.value = packs.instances()
        _cachedModpackUpdates.value = packs.updates()
    }

    fun isModpackCatalogFresh(): Boolean = packs.isFresh()

    fun installRemotePackAsync(pack: RemotePack, onFinished: () -> Unit) {
        service.runBusy("Install ${pack.name}", service.say("Установка сборки ${pack.name}", "Installing pack ${pack.name}"), cancelable = true, onDone = onFinished) {
            // Waits for a running prewarm or launch preparation before writing the same files.
            prepareLock.withLock { installPack(pack) }
            // The status text ends with PACK_INSTALLED_RU or PACK_INSTALLED_EN, the words the UI's
            // install toast matches.
            service.setStatus(service.say("Сборка ${pack.name} ${pack.version} $PACK_INSTALLED_RU", "Pack ${pack.name} ${pack.version} $PACK_INSTALLED_EN"))
            refreshReadiness()
        }
    }

    private suspend fun installPack(pack: RemotePack): LauncherInstance {
        val title = service.say("Сборка ${pack.name}", "Pack ${pack.name}")
        _instanceOperation.value = InstanceOperation(pack.id, title, pack.version)
        try {
            return packs.install(pack) { progress ->
                _instanceOperation.value = InstanceOperation(pack.id, title, pack.version, progress)
                service.setProgress(progress)
            }.also { publish() }
        } finally {
            // Cleared in finally so a failed or cancelled install leaves no stale entry in the
            // download panel.
            _instanceOperation.value = null
            service.setProgress(null)
        }
    }

    private val _instanceOperation = MutableStateFlow<InstanceOperation?>(null)
    val instanceOperation: StateFlow<InstanceOperation?> = _instanceOperation

    private val _readiness = MutableStateFlow(Readiness())
    val readiness: StateFlow<Readiness> = _readiness

    /** Checks on disk what the preferred instance's launch still needs. */
    suspend fun refreshReadiness() = withContext(Dispatchers.IO) {
        // Readiness describes only the preferred instance.
        val instance = preferredLaunchInstance()
        val major = neededJava(instance)
        // Any configured Java counts as ready whatever its version; otherwise a discovered
        // installation must have the needed major version.
        val javaReady = java.configured() != null || java.found.any { it.majorVersion == major }
        // update keeps the preparing and prewarm fields that the prewarm job sets.
        _readiness.update {
            it.copy(
                java = javaReady,
                minecraft = files.isReady(instance.gameVersion),
                fabric = fabric.isReady(instance),
                pack = packs.isInstalled(instance.id),
            )
        }
    }

    /** The Java major the instance's game version asks for (21 while its version file is not here). */
    private fun neededJava(instance: LauncherInstance) = files.local(instance.gameVersion)?.javaVersion?.majorVersion ?: 21

    /** With background prewarm on, prepares the preferred instance (all but a Java download) in the background. */
    fun startBackgroundPrewarm() {
        // Does nothing when the setting is off or a prewarm is still running.
        if (!service.config.value.launch.backgroundPrewarm || prewarmJob?.isActive == true) return
        prewarmJob = service.scope.launch {
            service.background {
                _readiness.update { it.copy(preparing = true) }
                // Without a Java download the runtime may stay missing. A failure is only logged,
                // and once the prewarm flag is set nothing here clears it.
                runCatching { prepare(installJava = false) }
                    .onSuccess { _readiness.update { it.copy(prewarm = true) } }
                    .onFailure { LogBuffer.error("Prewarm: ${it.message}") }
                _readiness.update { it.copy(preparing = false) }
            }
        }
    }

    /** Brings the preferred instance's pack, game files, loader and Java in place. */
    private suspend fun prepare(installJava: Boolean): Pair<LauncherInstance, JavaInstallation?> = prepareLock.withLock {
        // A failed fetch is only logged; the steps below use the last catalog, which may be null.
        runCatching { catalog() }.onFailure { LogBuffer.error("Pack catalog: ${it.message}") }
        var instance = preferredLaunchInstance()
        // A catalog instance is installed again when its record is missing, its files are gone or
        // its version differs; instances not in the catalog are used as recorded.
        packs.catalog?.find { it.id == instance.id }?.let { if (!packs.isInstalled(it.id)) instance = installPack(it) }
        // The placeholder default, with its empty game version, stops here with a message in the
        // launcher's language.
        check(instance.gameVersion.isNotEmpty()) { service.say("Сборка сервера недоступна", "The server pack is not available") }
        // Only missing pieces are fetched, since isReady checks existence without checksums.
        if (!files.isReady(instance.gameVersion)) files.install(instance.gameVersion)
        if (!fabric.isReady(instance)) fabric.install(instance)
        val major = neededJava(instance)
        // An installed Java is preferred. One is downloaded only when installJava is set, so a
        // launch always gets a runtime.
        val runtime = java.resolve(major) ?: if (installJava) java.download(major) else null
        // refreshReadiness takes no lock, so calling it while holding prepareLock cannot deadlock.
        refreshReadiness()
        instance to runtime
    }

    private val _gameProcess = MutableStateFlow<GameProcess?>(null)
    val gameProcess: StateFlow<GameProcess?> = _gameProcess

    /** Prepares the preferred instance and starts the game with the signed-in account and the launch settings. */
    fun launchPreferredAsync() {
        // A second launch while the game is running is ignored.
        if (_gameProcess.value?.isRunning == true) return
        service.runBusy("Launch", service.say("Подготовка к запуску", "Preparing the launch"), cancelable = true) {
            // The account is checked before preparing, so nothing is downloaded while signed out.
            val account = service.accountStore.currentAccount.value ?: error(service.say("Войдите в аккаунт", "Sign in first"))
            val (instance, runtime) = prepare(installJava = true)
            service.setStatus(service.say("Запуск ${instance.name}", "Starting ${instance.name}"))
            // runtime is non-null here because prepare(installJava = true) downloads Java when
            // none resolves.
            start(instance, command(instance, runtime!!, account))
            // The instance is remembered only once its process has started.
            service.updateConfig { it.copy(lastInstanceId = instance.id) }
        }
    }

    private fun command(instance: LauncherInstance, runtime: JavaInstallation, account: Account): List<String> {
        val config = service.config.value
        // The vanilla version file is required even for loader instances, because it supplies the
        // asset index, the natives folder and the client jar.
        val vanilla = files.local(instance.gameVersion) ?: error("No version file ${instance.gameVersion}")
        // A FABRIC instance layers its loader profile on the vanilla file with on(); every other
        // loader type launches the vanilla file as it is.
        val version = if (instance.loader == LoaderType.FABRIC) fabric.local(instance)?.on(vanilla) ?: error("No loader profile") else vanilla
        val (ramMin, ramMax) = config.launch.effectiveRam(SystemProfiles.cached() ?: SystemProfiles.detect())
        // Natives go to versions/<id>/natives, which is created on each launch if missing.
        val natives = files.versionFile(vanilla.id).resolveSibling("natives").also { Files.createDirectories(it) }
        // These are the values for the ${…} placeholders in the version's arguments. classpath
        // lists the merged version's libraries for this system, then the client jar, joined by the
        // platform separator (';' on Windows, ':' elsewhere).
        val vars = mapOf(
            "auth_player_name" to account.username,
            "auth_uuid" to account.uuid,
            "auth_access_token" to account.accessToken,
            "auth_xuid" to "",
            "clientid" to "",
            "user_type" to "msa",
            "user_properties" to "{}",
            "version_name" to version.id,
            "version_type" to version.type,
            "game_directory" to instance.gameDir.toString(),
            "assets_root" to files.assetsDir().toString(),
            "assets_index_name" to (vanilla.assetIndex?.id ?: vanilla.assets.orEmpty()),
            "natives_directory" to natives.toString(),
            "launcher_name" to "launcher",
            "launcher_version" to service.version,
            "classpath" to (files.libraryRequests(version).map { it.target } + listOf(files.clientJar(vanilla.id))).joinToString(File.pathSeparator),
            "classpath_separator" to File.pathSeparator,
            "library_directory" to files.libraryDir().toString(),
        )
        // Without an arguments block the JVM gets a default library path and classpath.
        val jvm = version.arguments?.jvm?.let(files::args) ?: listOf("-Djava.library.path=\${natives_directory}", "-cp", "\${classpath}")
        // Older version files give the game arguments as one minecraftArguments string, which is
        // split on spaces.
        val game = version.arguments?.game?.let(files::args) ?: version.minecraftArguments.orEmpty().split(' ').filter { it.isNotEmpty() }
        val placeholder = Regex("""\$\{(\w+)}""")
        // Unknown placeholders stay as written: "${auth_uuid}" becomes the account's uuid, while
        // "${other}" stays "${other}".
        fun expand(args: List<String>) = args.map { arg -> placeholder.replace(arg) { vars[it.groupValues[1]] ?: it.value } }
        // The order is the java executable, the heap sizes, the player's advanced JVM flags ahead
        // of the version's, the main class, the game arguments, then fullscreen and quick play.
        return buildList {
            add(JavaRuntimes.javaExe(Path.of(runtime.path)).toString())
            add("-Xms${ramMin}m")
            add("-Xmx${ramMax}m")
            if (config.launch.mode == LaunchMode.ADVANCED) addAll(config.launch.jvmArgs)
            addAll(expand(jvm))
            add(version.mainClass)
            addAll(expand(game))
            if (config.launch.fullscreen) add("--fullscreen")
            if (config.gameServer.autoConnect) addAll(listOf("--quickPlayMultiplayer", config.gameServer.address()))
        }
    }

    /** Starts [command] in the instance folder; its output goes to the live log and to a log file under `logs/`. */
    private fun start(instance: LauncherInstance, command: List<String>) {
        val time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
        val logFile = instance.gameDir.resolve("logs/run-$time.log").also { Files.createDirectories(it.parent) }
        // stderr is merged into stdout so one reader collects all output, and the game runs in the
        // instance folder.
        val started = ProcessBuilder(command).directory(instance.gameDir.toFile()).redirectErrorStream(true).start()
        process = started
        val writer = Files.newBufferedWriter(logFile)
        // startTime later bounds which crash reports belong to this run.
        _gameProcess.value = GameProcess(started.pid(), instance.name, System.currentTimeMillis(), logFile.toString())
        service.scope.launch {
            val reader = started.inputStream.bufferedReader()
            writer.use { out ->
                reader.forEachLine { line ->
                    LogBuffer.append("GAME", line, echo = false)
                    // Output that pauses short of a full batch is shown at once.
                    if (!reader.ready()) LogBuffer.flush()
                    out.write(line)
                    out.newLine()
                    // Flushed per line so the file is complete while the game is still running.
                    out.flush()
                }
            }
            // Reached once the output stream ends; waitFor then gives the exit code.
            val code = started.waitFor()
            val crash = _gameProcess.value?.let { crashReport(instance, it.startTime) }
            // A run the player stopped has no exit code of its own: the code is the stop's signal.
            _gameProcess.update {
                // exitCode is null for a run stopped through stopGame, and hasCrashed comes from a
                // crash report written since the start.
                it?.copy(isRunning = false, exitCode = code.takeUnless { _ -> it.stopped }, hasCrashed = crash != null)
            }
            LogBuffer.info("${instance.name}: exit code $code")
            // Home leaves crashed runs to this one report.
            crash?.let {
                val message = service.say("Игра аварийно завершилась, отчёт о сбое: $it", "The game crashed, crash report: $it")
                // The crash is reported as an error carrying the report's path, in the launcher's
                // language.
                service.reportError("Launch ${instance.name}", IllegalStateException(message))
            }
        }
    }

    /** The first crash report the game wrote during the run that started at [since], or null. */
    private fun crashReport(instance: LauncherInstance, since: Long): File? =
        instance.gameDir.resolve("crash-reports").toFile().listFiles()?.filter { it.lastModified() >= since }?.minByOrNull { it.lastModified() }

    /** Ends the game: asks it to quit, then forces it after a few seconds. */
    fun stopGame() {
        val running = process?.takeIf { it.isAlive } ?: return
        // stopped is set before the signal, so the exit handler already sees it when the game
        // ends.
        _gameProcess.update { it?.copy(stopped = true) }
        // Through the handle: Process.destroy would also close the output that the log reader is still reading.
        running.toHandle().destroy()
        // Waits up to five seconds off the caller's thread, then kills the process.
        service.scope.launch { if (!running.waitFor(5, TimeUnit.SECONDS)) running.toHandle().destroyForcibly() }
    }

    companion object {
        /** The words of the pack-installed status that the UI's install toast looks for. */
        const val PACK_INSTALLED_RU = "установлена"
        const val PACK_INSTALLED_EN = "installed"
    }
}
