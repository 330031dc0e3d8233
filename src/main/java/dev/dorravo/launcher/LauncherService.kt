/*
 * Holds the launcher's shared state as StateFlows that the screens collect, and runs its work on
 * one IO coroutine scope. Long user actions go through runBusy and busy, which drive the busy
 * flag, the status line, progress and the error panel. BackendClient, GameManager and
 * ContentManager are built with this service, and BackendClient reads its HTTP client, JSON
 * settings and backend address from it. Construction reads the saved settings and the saved
 * account, then the init block starts the startup sequence and the server-status poller. The token
 * the backend last accepted is tracked apart from the stored account, so a restored account can be
 * told from a verified one.
 */
package dev.dorravo.launcher

import dev.dorravo.launcher.auth.Account
import dev.dorravo.launcher.auth.AccountStore
import dev.dorravo.launcher.auth.BackendClient
import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.auth.NeedUsernameException
import dev.dorravo.launcher.auth.TgSessionResponse
import dev.dorravo.launcher.config.LauncherConfig
import dev.dorravo.launcher.config.UiConfig
import dev.dorravo.launcher.download.AssetDownloader
import dev.dorravo.launcher.instance.InstallResult
import dev.dorravo.launcher.instance.InstalledContent
import dev.dorravo.launcher.instance.InstanceOperation
import dev.dorravo.launcher.instance.LauncherInstance
import dev.dorravo.launcher.instance.ModpackUpdate
import dev.dorravo.launcher.instance.RemotePack
import dev.dorravo.launcher.j.isCancellation
import dev.dorravo.launcher.launch.GameManager
import dev.dorravo.launcher.launch.Readiness
import dev.dorravo.launcher.launch.GameProcess
import dev.dorravo.launcher.loader.LoaderType
import dev.dorravo.launcher.logging.LogBuffer
import dev.dorravo.launcher.modrinth.ContentManager
import dev.dorravo.launcher.modrinth.ModrinthProjectHit
import dev.dorravo.launcher.modrinth.ModrinthVersionDetail
import dev.dorravo.launcher.profile.PlayerProfileSnapshot
import dev.dorravo.launcher.system.JavaInstallation
import dev.dorravo.launcher.update.LauncherInstallLocator
import dev.dorravo.launcher.update.LauncherUpdateInfo
import dev.dorravo.launcher.update.LauncherUpdateOrchestrator
import dev.dorravo.launcher.update.ServerStatus
import java.net.http.HttpClient
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * The launcher's state and jobs, as the screens reach them: settings, logs and errors, accounts,
 * profile and server status, the launcher update, and (through [GameManager] and
 * [ContentManager]) Java, game files, instances, launch and mod content.
 */
class LauncherService {
    /**
     * The SupervisorJob keeps one failing child, such as a single busy operation, from cancelling
     * the poller and the other jobs. Dispatchers.IO suits the blocking file and network calls made
     * here.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * BackendClient and every downloader share this client. NORMAL follows redirects except from
     * HTTPS to HTTP, and a connection must open within 10 seconds.
     */
    internal val http: HttpClient = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL)
        .connectTimeout(Duration.ofSeconds(10))
        .build()
    /**
     * ignoreUnknownKeys lets settings files and backend answers carry fields this version doesn't
     * know. encodeDefaults writes every setting into config.json, including those left at their
     * default.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** This launcher's version: the jar manifest's Implementation-Version, "1.0.0" when run from classes. */
    val version: String = LauncherService::class.java.`package`?.implementationVersion ?: "1.0.0"

    // Settings
    private val configFile: Path = AppDirs.dataDir().resolve("config.json")
    /**
     * This is read during construction, so json and configFile must stay declared above it,
     * because Kotlin runs initializers in order and they would still be unset here otherwise. A
     * missing or undecodable file gives the default settings.
     */
    private val _config = MutableStateFlow(loadConfig())
    val config: StateFlow<LauncherConfig> = _config
    /**
     * Starts as the saved UI. previewUi replaces it, and saveConfig resets it to the UI being
     * saved.
     */
    private val _displayUi = MutableStateFlow(_config.value.ui)

    /** The UI settings shown now: the saved ones, or a preview while Settings edits them. */
    val displayUi: StateFlow<UiConfig> = _displayUi

    private fun loadConfig(): LauncherConfig =
        runCatching { json.decodeFromString(LauncherConfig.serializer(), Files.readString(configFile)) }
            .getOrElse { LauncherConfig() }

    fun saveConfig(config: LauncherConfig) {
        // Memory is updated before the write, so the new settings take effect even when writing
        // the file fails; that failure is only logged.
        _config.value = config
        // Saving ends any preview, because the shown UI becomes the saved one.
        _displayUi.value = config.ui
        runCatching {
            Files.createDirectories(configFile.parent)
            Files.writeString(configFile, json.encodeToString(LauncherConfig.serializer(), config))
        }.onFailure { LogBuffer.error("Save settings: ${it.message}") }
    }

    /**
     * Applies transform to the settings in memory and saves the result, for example changing one
     * field while keeping the others.
     */
    internal fun updateConfig(transform: (LauncherConfig) -> LauncherConfig) = saveConfig(transform(_config.value))

    fun previewUi(ui: UiConfig) {
        // Changes only what is shown; config and the file stay as they are until saveConfig.
        _displayUi.value = ui
    }

    // Status, progress, busy operation and errors
    private val _progress = MutableStateFlow<Float?>(null)
    val progress: StateFlow<Float?> = _progress
    private val _statusMessage = MutableStateFlow("")
    val statusMessage: StateFlow<String> = _statusMessage
    private val _isBusy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = _isBusy
    private val _busyCancelable = MutableStateFlow(false)
    val busyCancelable: StateFlow<Boolean> = _busyCancelable
    private val _screenError = MutableStateFlow<String?>(null)
    val screenError: StateFlow<String?> = _screenError
    private val _backgroundActivityCount = MutableStateFlow(0)
    val backgroundActivityCount: StateFlow<Int> = _backgroundActivityCount
    /**
     * Holds the job of the latest runBusy call, and cancelBusyOperation cancels only that job.
     */
    private var busyJob: Job? = null

    internal fun setStatus(message: String) {
        _statusMessage.value = message
        LogBuffer.info(message)
    }

    internal fun setProgress(value: Float?) {
        _progress.value = value
    }

    fun clearStatusMessage() {
        _statusMessage.value = ""
    }

    /**
     * Runs [block] as the launcher's busy operation: isBusy is on meanwhile, a failure is reported
     * under [context], and [onDone] runs at the end in any case.
     */
    internal fun runBusy(
        context: String,
        message: String,
        cancelable: Boolean = false,
        onDone: () -> Unit = {},
        block: suspend () -> Unit,
    ): Job = scope.launch {
        // Every exception ends here, cancellation included. reportError drops the cancellation, so
        // a cancelled operation shows no error.
        try {
            busy(message, cancelable) { block() }
        } catch (e: Throwable) {
            reportError(context, e)
        } finally {
            // Runs after success, failure or cancellation alike.
            onDone()
        }
    }.also { busyJob = it }

    /** Marks the launcher busy while [block] runs in the caller's coroutine; failures propagate. */
    internal suspend fun <T> busy(message: String, cancelable: Boolean = false, block: suspend () -> T): T {
        // Progress is reset to null here and again in finally, so a value left by an earlier
        // operation never shows.
        _isBusy.value = true
        _busyCancelable.value = cancelable
        _progress.value = null
        setStatus(message)
        try {
            return block()
        } catch (e: Throwable) {
            // A failed operation leaves no message of its own; the error panel tells what happened.
            clearStatusMessage()
            throw e
        } finally {
            // For example, busy("Installing") whose block calls setStatus("Installed") ends with
            // Installed on screen, while a block that never changes the message ends with an empty
            // status line.
            _isBusy.value = false
            _busyCancelable.value = false
            _progress.value = null
            // The operation's own message ends with it; a message the block set stays.
            if (_statusMessage.value == message) clearStatusMessage()
        }
    }

    /** Counts [block] as background activity for the window's indicator. */
    internal suspend fun <T> background(block: suspend () -> T): T {
        // update changes the count atomically, so parallel background blocks each add and remove
        // exactly one. With two blocks running the count is 2, and it returns to 0 only when both
        // end.
        _backgroundActivityCount.update { it + 1 }
        try {
            return block()
        } finally {
            // This is in finally, so a failing or cancelled block still lowers the count.
            _backgroundActivityCount.update { it - 1 }
        }
    }

    fun cancelBusyOperation() {
        busyJob?.cancel()
    }

    /** Logs [error] under [context] and shows it on screen; cancellations are not errors. */
    fun reportError(context: String, error: Throwable) {
        if (error.isCancellation()) return
        LogBuffer.error("$context: ${error.message ?: error.javaClass.simpleName}")
        // The screen gets only the message, or the class name when there is none, while the log
        // line also names the context.
        _screenError.value = error.message ?: error.javaClass.simpleName
    }

    fun clearError() {
        _screenError.value = null
    }

    /** A downloader with the parallelism and bandwidth limit of the current settings. */
    internal fun downloader(): AssetDownloader =
        AssetDownloader(http, config.value.effectiveParallelism(), config.value.download.bandwidthLimitMbps)

    // Logs
    val liveLog: StateFlow<List<String>> = LogBuffer.lines

    fun clearLiveLog() = LogBuffer.clear()

    /** Today's launcher log, then the output of the game's last run. */
    fun readLogSnapshot(): String =
        listOf(LogBuffer.readTodayLog(), LogBuffer.readLogFile(gameProcess.value?.logFile)).filter { it.isNotBlank() }.joinToString("\n")

    fun logsDirectoryPath(): Path = AppDirs.logsDir()

    /**
     * Gathers the version, OS, Java, data folder, all settings as JSON, the newest in-memory log
     * lines and today's log file into one text.
     */
    fun buildDiagnosticsReport(): String = buildString {
        appendLine("Launcher $version")
        appendLine("OS: ${System.getProperty("os.name")} ${System.getProperty("os.version")} (${System.getProperty("os.arch")})")
        appendLine("Java: ${System.getProperty("java.version")} (${System.getProperty("java.vendor")})")
        appendLine("Data folder: ${AppDirs.dataDir().toAbsolutePath()}")
        appendLine("Settings: ${json.encodeToString(LauncherConfig.serializer(), config.value)}")
        appendLine("--- Recent log ---")
        // Only the newest 200 lines are included, so the report stays short even after a long
        // session.
        LogBuffer.lines.value.takeLast(200).forEach(::appendLine)
        appendLine("--- Today's log file ---")
        append(LogBuffer.readTodayLog())
    }

    /** The name of the tab shown last, kept while the window's content is rebuilt. */
    var activeNavTab: String? = null

    /** [ready] once the launcher finished starting (settings read, account restored). */
    data class Startup(val ready: Boolean = false)

    /**
     * This is set only at the end of start, after the saved account was checked, and never goes
     * back to false.
     */
    private val _startup = MutableStateFlow(Startup())
    val startup: StateFlow<Startup> = _startup

    // Accounts, profile, server status
    val accountStore = AccountStore()
    /**
     * Built with the service itself, so each call reads the backend address from the settings of
     * that moment.
     */
    private val backend = BackendClient(this)

    /** The token the backend accepted in this run (sign-in, the saved account's check at startup, or a profile fetch). */
    @Volatile
    private var verifiedToken: String? = null

    /** True when the signed-in account's token was accepted by the backend in this run. */
    fun isServerAuthenticated(): Boolean =
        accountStore.currentAccount.value?.accessToken?.let { it == verifiedToken } == true

    suspend fun loginHorizonAccount(username: String, password: String): Account =
        signIn("Sign in $username") { backend.login(username, password) }

    /** Checks the confirmation and the password length (8 to 64) again before the backend sees them. */
    suspend fun registerHorizonAccount(username: String, password: String, passwordConfirm: String): Account =
        signIn("Register $username") {
            // Both checks run inside signIn, so a mismatch fails like a backend error: it is
            // logged and thrown, and nothing is saved. For example, a 7-character password is
            // rejected here without any request being sent.
            when {
                password != passwordConfirm -> throw LauncherAuthException("Пароли не совпадают")
                password.length !in 8..64 -> throw LauncherAuthException("Пароль должен содержать от 8 до 64 символов")
            }
            backend.register(username, password)
        }

    /** Starts a Telegram [mode] ("login" or "register" with [nick]) the player confirms through its deep link. */
    suspend fun startTgSession(mode: String, nick: String? = null): TgSessionResponse =
        backend.startTgSession(mode, nick).also { LogBuffer.info("Telegram $mode session started") }

    /** Waits for the player to confirm the session; NeedUsernameException when that Telegram user has no account. */
    suspend fun completeTgSession(code: String): Account = signIn("Telegram sign-in") { backend.awaitTgSession(code) }

    /**
     * The account is saved and its token marked verified only after block returns. Every exception
     * is rethrown before that point, so a failed sign-in leaves the previous account in place.
     */
    private suspend fun signIn(context: String, block: suspend () -> Account): Account {
        val account = try {
            block()
        } catch (e: Exception) {
            // A Telegram user without an account is a step of the sign-in, not a failure.
            if (!e.isCancellation() && e !is NeedUsernameException) LogBuffer.error("$context: ${e.message}")
            throw e
        }
        accountStore.save(account)
        verifiedToken = account.accessToken
        LogBuffer.info("$context: signed in as ${account.username}")
        return account
    }

    fun logoutHorizonAccount() {
        // Does nothing when no one is signed in.
        val account = accountStore.currentAccount.value ?: return
        accountStore.save(null)
        verifiedToken = null
        _playerProfile.value = null
        _playerProfileError.value = null
        LogBuffer.info("Signed out ${account.username}")
        // The backend is told last and in the background, using the token read before clearing.
        // Its failure is ignored, so a local sign-out never waits on the network or fails because
        // of it.
        scope.launch { runCatching { backend.logout(account.accessToken) } }
    }

    private val _playerProfile = MutableStateFlow<PlayerProfileSnapshot?>(null)
    val playerProfile: StateFlow<PlayerProfileSnapshot?> = _playerProfile
    private val _playerProfileLoading = MutableStateFlow(false)
    val playerProfileLoading: StateFlow<Boolean> = _playerProfileLoading
    private val _playerProfileError = MutableStateFlow<String?>(null)
    val playerProfileError: StateFlow<String?> = _playerProfileError

    private val profileMutex = Mutex()
    /**
     * Time of the last successful fetch. Starting at 0 makes the first call fetch.
     */
    private var profileFetchedAt = 0L

    /** Fetches the signed-in player's profile; one younger than a minute is kept unless [force]. */
    suspend fun refreshPlayerProfile(force: Boolean = false) = profileMutex.withLock {
        // The mutex makes overlapping refreshes run one after another, so a second call right
        // after a successful first one finds the profile fresh and returns.
        val account = accountStore.currentAccount.value
        if (account == null) {
            _playerProfile.value = null
            _playerProfileError.value = null
            return@withLock
        }
        // The profile counts as fresh only when it belongs to the current user, so switching
        // accounts forces a fetch. For example, one fetched 40 s ago for the same name is kept,
        // while one fetched 70 s ago, or for another name, is fetched again.
        val fresh = _playerProfile.value?.username == account.username &&
            System.currentTimeMillis() - profileFetchedAt < PROFILE_MAX_AGE_MS
        if (fresh && !force) return@withLock
        _playerProfileLoading.value = true
        try {
            _playerProfile.value = backend.profile(account.accessToken)
            // A successful profile call also proves that the token is accepted.
            verifiedToken = account.accessToken
            _playerProfileError.value = null
            profileFetchedAt = System.currentTimeMillis()
        } catch (e: Exception) {
            // Cancellation propagates. Any other failure keeps the previous profile and shows the
            // backend's message for the player when it sent one.
            if (e.isCancellation()) throw e
            LogBuffer.error("Player profile: ${e.message}")
            _playerProfileError.value = (e as? LauncherAuthException)?.userMessage ?: e.message ?: e.javaClass.simpleName
        } finally {
            _playerProfileLoading.value = false
        }
    }

    private val _serverStatus = MutableStateFlow(ServerStatus())
    val serverStatus: StateFlow<ServerStatus> = _serverStatus
    private val _serverStatusRefreshing = MutableStateFlow(false)
    val serverStatusRefreshing: StateFlow<Boolean> = _serverStatusRefreshing

    /** Server status is polled while this is on (the Home tab is shown). */
    @Volatile
    var serverStatusPollingTabActive: Boolean = false

    /**
     * Runs for the service's whole life. It wakes every second but asks the backend at most once
     * per STATUS_POLL_MS, and only while the Home tab is marked active.
     */
    private suspend fun pollServerStatus() {
        // Starting at 0 makes the first tick with the tab active poll at once.
        var last = 0L
        while (true) {
            if (serverStatusPollingTabActive && System.currentTimeMillis() - last >= STATUS_POLL_MS) {
                last = System.currentTimeMillis()
                _serverStatusRefreshing.value = true
                // A failed request becomes an offline status rather than ending the loop.
                _serverStatus.value = runCatching { backend.serverStatus() }.getOrElse {
                    // Logged once when the server becomes unreachable, not on every poll.
                    if (_serverStatus.value.online != false) LogBuffer.error("Server status: ${it.message}")
                    ServerStatus(online = false)
                }
                _serverStatusRefreshing.value = false
            }
            delay(1_000)
        }
    }

    // Launcher update
    private val _launcherUpdate = MutableStateFlow<LauncherUpdateInfo?>(null)
    val launcherUpdate: StateFlow<LauncherUpdateInfo?> = _launcherUpdate
    private val _launcherUpdatePreparing = MutableStateFlow(false)
    val launcherUpdatePreparing: StateFlow<Boolean> = _launcherUpdatePreparing
    private val _launcherUpdateReady = MutableStateFlow(false)
    val launcherUpdateReady: StateFlow<Boolean> = _launcherUpdateReady

    /** Ends the launcher once an update was handed to the updater; tests replace it. */
    internal var exitProcess: () -> Unit = { kotlin.system.exitProcess(0) }

    /**
     * Does nothing when the backend has no release for this install's channel, or when the release
     * isn't newer than the running version.
     */
    private suspend fun checkLauncherUpdate() {
        val channel = LauncherInstallLocator.channel()
        val release = backend.latestRelease(channel) ?: return
        if (!isNewer(release.version, version)) return
        LogBuffer.info("Launcher update available: ${release.version} (this is $version)")
        _launcherUpdate.value = LauncherUpdateInfo(
            currentVersion = version,
            remoteVersion = release.version,
            asset = release.asset,
            releasedAt = release.releasedAt,
            channel = channel,
            applyMode = release.applyMode,
        )
    }

    /**
     * Compares runs of digits in order, treating missing current parts as 0 and ignoring all other
     * text. For example, remote 1.2.10 against 1.2.9 first differs at index 2, where 10 > 9, so it
     * is newer; 1.2.0 against 1.2 has no differing index, so it is not.
     */
    private fun isNewer(remote: String, current: String): Boolean {
        fun parts(v: String) = Regex("\\d+").findAll(v).map { it.value.toLong() }.toList()
        val r = parts(remote)
        val c = parts(current)
        // Only the remote's parts are scanned, so a remote 1.2 against a current 1.2.1 finds no
        // difference and counts as not newer.
        val i = r.indices.firstOrNull { r[it] != c.getOrElse(it) { 0 } } ?: return false
        return r[i] > c.getOrElse(i) { 0 }
    }

    /** Downloads and prepares the update, starts the updater and quits; a failure is reported and [onDone] runs. */
    fun applyLauncherUpdateAsync(onDone: () -> Unit = {}) {
        // With no update known, onDone still runs, so the caller's waiting state ends.
        val info = launcherUpdate.value ?: return onDone()
        runBusy("Launcher update", "Обновление лаунчера до ${info.remoteVersion}", onDone = onDone) {
            // Reset in finally, so a failed preparation clears the flag again.
            _launcherUpdatePreparing.value = true
            try {
                val pending = LauncherUpdateOrchestrator.prepare(info, downloader(), ::setStatus)
                // Ready is set before the updater is started. exitProcess then ends the launcher,
                // or returns where tests replace it.
                _launcherUpdateReady.value = true
                LauncherUpdateOrchestrator.spawnFinalize(pending)
                LogBuffer.info("Launcher update ${info.remoteVersion} handed to the updater, quitting")
                exitProcess()
            } finally {
                _launcherUpdatePreparing.value = false
            }
        }
    }

    // Java, game files, instances, readiness and launch
    internal val game = GameManager(this)

    suspend fun discoverJavaPhased(onBatch: (List<JavaInstallation>) -> Unit): List<JavaInstallation> =
        game.discoverJavaPhased(onBatch)

    suspend fun resolveJava(): JavaInstallation? = game.resolveJava()

    suspend fun downloadManagedJava(majorVersion: Int): JavaInstallation = game.downloadManagedJava(majorVersion)

    fun useExistingJava(javaHome: Path): JavaInstallation = game.useExistingJava(javaHome)

    fun defaultJavaInstallDir(): Path = game.defaultJavaInstallDir()

    fun currentMetaDir(): Path = game.currentMetaDir()

    fun defaultMetaDir(): Path = game.defaultMetaDir()

    fun setMinecraftMetaDir(dir: Path?) = game.setMinecraftMetaDir(dir)

    suspend fun ensureMinecraftReady() = game.ensureMinecraftReady()

    /**
     * These custom getters read the manager's flow at each access rather than keeping a copy taken
     * at construction.
     */
    val instances: StateFlow<List<LauncherInstance>> get() = game.instances

    fun preferredLaunchInstance(): LauncherInstance = game.preferredLaunchInstance()

    val cachedModpackUpdates: StateFlow<List<ModpackUpdate>> get() = game.cachedModpackUpdates

    suspend fun refreshModpackCatalog() = game.refreshModpackCatalog()

    fun isModpackCatalogFresh(): Boolean = game.isModpackCatalogFresh()

    fun installRemotePackAsync(pack: RemotePack, onFinished: () -> Unit) = game.installRemotePackAsync(pack, onFinished)

    val instanceOperation: StateFlow<InstanceOperation?> get() = game.instanceOperation

    val readiness: StateFlow<Readiness> get() = game.readiness

    suspend fun refreshReadiness() = game.refreshReadiness()

    fun startBackgroundPrewarm() = game.startBackgroundPrewarm()

    val gameProcess: StateFlow<GameProcess?> get() = game.gameProcess

    fun launchPreferredAsync() = game.launchPreferredAsync()

    fun stopGame() = game.stopGame()

    // Mod content
    internal val content = ContentManager(this)

    val modrinthInstallQueueIds: StateFlow<Set<String>> get() = content.installQueueIds

    suspend fun searchModrinth(instance: LauncherInstance, query: String): List<ModrinthProjectHit> =
        content.search(instance, query)

    fun installedContent(instance: LauncherInstance): List<InstalledContent> = content.installed(instance)

    suspend fun listModrinthVersions(instance: LauncherInstance, projectId: String): List<ModrinthVersionDetail> =
        content.listVersions(instance, projectId)

    fun installFromModrinthAsync(
        instance: LauncherInstance,
        projectId: String,
        versionId: String,
        loader: LoaderType,
        title: String,
        onResult: (InstallResult) -> Unit,
    ) = content.installAsync(instance, projectId, versionId, loader, title, onResult)

    fun updateContentEntryAsync(
        instance: LauncherInstance,
        installed: InstalledContent,
        versionId: String,
        onResult: (InstallResult) -> Unit,
    ) = content.updateAsync(instance, installed, versionId, onResult)

    /**
     * Kept after every property, so all of them are initialized before the two coroutines, which
     * run on other threads, can read them.
     */
    init {
        scope.launch { start() }
        scope.launch { pollServerStatus() }
    }

    /** Restores and checks the saved account, marks startup ready, then looks for a launcher update. */
    private suspend fun start() {
        LogBuffer.info("Launcher $version, data folder ${AppDirs.dataDir().toAbsolutePath()}")
        // Only an explicit false from the backend clears the saved account. A network failure
        // keeps the account signed in but not verified.
        accountStore.currentAccount.value?.let { saved ->
            runCatching { backend.sessionValid(saved.accessToken) }
                .onSuccess { valid ->
                    if (valid) {
                        verifiedToken = saved.accessToken
                        LogBuffer.info("Restored session of ${saved.username}")
                    } else if (accountStore.currentAccount.value == saved) {
                        // The account is cleared only if it is still the one that was checked, so
                        // a sign-in made while the check ran is kept.
                        LogBuffer.info("Saved session of ${saved.username} expired")
                        accountStore.save(null)
                    }
                }
                .onFailure { LogBuffer.error("Check saved session: ${it.message}") }
        }
        // Marked ready even when the check failed, so the screens go on with whatever account is
        // stored.
        _startup.value = Startup(ready = true)
        // Set before the update check, so this flag is in place even when that check fails.
        _launcherUpdateReady.value = LauncherUpdateOrchestrator.pendingReady()
        // A failure is only logged, since startup is already marked ready.
        runCatching { checkLauncherUpdate() }.onFailure { LogBuffer.error("Check launcher update: ${it.message}") }
    }
}

/**
 * refreshPlayerProfile reuses a profile younger than this unless forced.
 */
private const val PROFILE_MAX_AGE_MS = 60_000L
/**
 * The shortest gap between two server-status requests.
 */
private const val STATUS_POLL_MS = 30_000L
