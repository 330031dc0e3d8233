/*
 * Supplies the English text set as one anonymous object held by the top-level value stringsEn,
 * typed as AppStrings. Plain labels are string constants. Texts that carry data are lambdas that
 * take counts, names or ready-made strings and build the sentence with string templates, so any
 * date, speed or download figure arrives already formatted. Each override must match the type of
 * its member in AppStrings, so a lambda's parameter list fixes the call shape that every locale
 * shares. Every value is set once when stringsEn is first initialised, and nothing here changes
 * afterwards.
 */
package dev.dorravo.launcher.ui.i18n

/** English texts. */
val stringsEn: AppStrings = object : AppStrings {
    // Навигация
    override val navHome = "Home"
    // Tab labels are single words. They only name each tab and carry no state of their own.
    override val navPacks = "Packs"
    override val navLogs = "Logs"
    override val navAccount = "Account"
    override val navProfile = "Profile"
    override val navSettings = "Settings"

    // Настройки
    override val settingsTitle = "Settings"
    override val settingsSaved = "Saved"
    override val searchPacks = "Search packs"
    override val searchPackContent = "Search content"
    override val filterUpdatesOnly = "Updates only"
    // Built on each call from two counts, in the order shown then total, so shownCount(3, 10)
    // gives "Showing 3 of 10". Nothing checks that shown is at most total, so the sentence prints
    // whatever pair it receives.
    override val shownCount = { shown: Int, total: Int -> "Showing $shown of $total" }
    override val nothingFound = "Nothing found."
    // copyDiagnostics and diagnosticsCopied are a button label and its confirmation.
    // errorPanelDiagnostics and errorPanelDiagnosticsCopied are separate members with their own
    // texts, so rewording this pair leaves the error panel unchanged.
    override val copyDiagnostics = "Copy diagnostics"
    override val diagnosticsCopied = "Diagnostics copied"
    override val language = "Language"

    // Обновление лаунчера
    override val launcherUpdateAvailable = { version: String -> "Launcher $version is available" }
    override val downloadLauncherUpdate = "Download update"
    override val restartAndUpdate = "Restart and update"
    override val launcherUpdatePreparing = "Preparing update…"
    // The version string is inserted exactly as passed, with nothing added in front of it. The
    // closing sentence points to the Settings tab by its visible name, so it should follow any
    // change to navSettings or settingsTitle.
    override val launcherUpdateToast = { version: String -> "Version $version is out. Update the launcher in Settings." }

    // Ремонт сборки
    override val repairPack = "Repair pack"
    override val useGlobalLaunchSettings = "Use global launch settings"
    // Explains what the toggle just above does when it is on: the pack then takes memory and JVM
    // arguments from the launcher-wide settings.
    override val useGlobalLaunchSettingsHint = "Memory and JVM arguments come from the launcher settings."

    // Доступность / стеклянный UI
    override val accessibilityTitle = "Accessibility"
    override val contentFontScale = "Text size"
    override val highContrast = "High contrast"
    // Each value ending in Hint sits right after the label it explains, for example highContrast
    // and then highContrastHint. The Russian set keeps the same pairs.
    override val highContrastHint = "Brighter text and borders."
    override val reduceMotion = "Reduce motion"
    override val reduceMotionHint = "Turns off extra animations and transitions."
    override val transparentChrome = "Transparent window frame"
    override val transparentChromeHint = "The title bar blends into the background."
    override val liquidGlass = "Glass interface"
    override val liquidGlassHint = "Translucent panels over a blurred background."
    // liquidGlassGroup and glassEffectGroup are two separate section headings. The five glass
    // values that follow (blur, refraction, opacity, highlight, tint) are short slider labels
    // under them.
    override val liquidGlassGroup = "Liquid glass"
    override val glassEffectGroup = "Glass effect"
    // glassBlur and backgroundImageBlur both read "Blur" but are separate members, so either can
    // be reworded without touching the other.
    override val glassBlur = "Blur"
    override val glassRefraction = "Refraction"
    override val glassOpacity = "Opacity"
    override val glassHighlight = "Highlight"
    override val glassTint = "Tint"
    override val backgroundGroup = "Background"
    override val backgroundMode = "Background type"
    // backgroundModeGradient and backgroundModeImage are the two choices for backgroundMode. The
    // gradient path then uses the palette and intensity labels, and the image path uses the
    // wallpaper, blur, dim and saturation labels.
    override val backgroundModeGradient = "Gradient"
    override val backgroundModeImage = "Image"
    override val backgroundGradientPreset = "Palette"
    override val backgroundGradientIntensity = "Intensity"
    override val backgroundWallpaper = "Wallpaper"
    override val backgroundNoImage = "No image selected"
    override val backgroundPickImage = "Choose image"
    override val backgroundImageBlur = "Blur"
    override val backgroundImageDim = "Dim"
    override val backgroundImageSaturation = "Saturation"
    // The four preset names are display labels only. Adding a preset means adding a member to
    // AppStrings and an override in both text sets.
    override val backgroundPresetAurora = "Aurora"
    override val backgroundPresetOcean = "Ocean"
    override val backgroundPresetSunset = "Sunset"
    override val backgroundPresetMidnight = "Midnight"
    override val avoidLinuxTiling = "Floating window on Linux"
    // Hint for the Linux-only option above. It describes the effect in words and has no logic of
    // its own.
    override val avoidLinuxTilingHint = "Tiling window managers won't stretch the window."

    // Консистентность контента
    override val updateAllContent = "Update all"
    // updateAllContent, updateEntry and update all read "Update" in some form but are distinct
    // members, so the bulk action, the per-entry action and the pack action can be worded apart.
    override val updateEntry = "Update"
    override val updateAvailableBadge = "Update available"
    override val installDependency = "Install dependency"
    override val openDependencyPage = "Open page"
    override val packUpdateAvailable = "Pack update available"
    override val dependencyRequired = "Required"
    override val dependencyOptional = "Optional"
    override val dependencyConflict = "Conflict"
    override val fileLabel = "File"
    // The four scan steps read in order: folders, metadata, dependencies, updates. Each ends with
    // the single ellipsis character used for every in-progress text in this set.
    override val scanContentStepFolders = "Scanning folders…"
    override val scanContentStepMetadata = "Reading metadata…"
    override val scanContentStepDependencies = "Checking dependencies…"
    override val scanContentStepUpdates = "Looking for updates…"
    // English has one singular form, so only a count of exactly 1 gives "dependency". For example,
    // dependenciesShowMore(1) is "1 more dependency", while 0, 3 and 21 give "0 more
    // dependencies", "3 more dependencies" and "21 more dependencies". The Russian set needs three
    // noun forms here and sends the count through its plural helper instead.
    override val dependenciesShowMore = { count: Int ->
        if (count == 1) "1 more dependency" else "$count more dependencies"
    }
    override val cancelOperation = "Cancel"
    override val gameLaunched = { name: String -> "Game started: $name" }
    // Takes the name first and the version second. packUpdateTitle("Alpha", "X") gives "Alpha: new
    // version X". The name is not quoted here, whereas the Russian set wraps it in guillemets.
    override val packUpdateTitle = { name: String, version: String -> "$name: new version $version" }
    override val packUpdateHint = "Update the pack to play on the server."
    override val packUpdateButton = "Update pack"

    // Прогресс, профиль и аутентификация
    override val loginToSeeProgress = "Log in to see your progress and pass."
    override val profileLoadError = "Could not load the profile."
    override val profileRetry = "Retry"
    override val profileOpenOnSite = "Open on website"
    override val passActive = "Pass active"
    override val passExpiringSoon = "Pass ends soon"
    override val passInactive = "No pass"
    // Uses the same one-versus-many rule as dependenciesShowMore: 1 gives "1 day left", and 0 or 7
    // give "0 days left" or "7 days left". The day count arrives ready-made; no date arithmetic
    // happens here.
    override val passRemaining = { days: Int -> if (days == 1) "1 day left" else "$days days left" }
    override val passBuy = "Buy pass"
    override val passRenew = "Renew"
    override val passVoteFree = "Free for voting"
    override val reputation = "Reputation"
    override val achievements = "Achievements"
    override val referrals = "Referrals"
    // The date comes in as a String, so how it is formatted, and in which language, is decided
    // before it reaches this text.
    override val registeredSince = { date: String -> "Member since $date" }
    // Joins skill and level with a middle dot, the separator that the other composite texts use as
    // well. skillLevel("Mining", 5) gives "Mining · lvl 5".
    override val skillLevel = { skill: String, level: Int -> "$skill · lvl $level" }
    // The Long goes through plain string templating, so it has no digit grouping: 1500 prints as
    // "1500 XP".
    override val skillXp = { xp: Long -> "$xp XP" }
    override val logout = "Log out"
    override val accountTitle = "Account"
    override val accountNotAuth = "You are not logged in."
    override val authHubHint = "Log in to play on the server, or create an account."
    override val authRegisterAction = "Create account"
    override val authLoginAction = "Log in"
    override val authMethodTelegram = "With Telegram"
    override val authMethodPassword = "With password"
    override val authChooseMethodHint = "Choose a method."
    override val authTgWaitHint = "Scan the code or open the bot and confirm the login."
    override val authTgOpenBot = "Open bot"
    override val authTgWaiting = "Waiting for confirmation…"
    override val authNeedUsernameHint = "Choose a nickname for the game."
    override val authPasswordHint = "Enter your nickname and password."
    // States the same 8 and 64 bounds as passwordTooShort and passwordTooLong. All three texts,
    // and their Russian counterparts, have to change together if the bounds change.
    override val authRegisterHint = "Choose a nickname and a password of 8 to 64 characters."
    override val authTelegramHint = "Log in with Telegram, no password."
    override val authTelegramLoginHint = "Confirm the login in Telegram."
    override val authTelegramLinkHint = "Link Telegram to log in without a password."
    override val authTelegramNewPlayerHint = "New player? The account is created once you confirm."
    override val username = "Nickname"
    override val usernameInvalidFormat = "Invalid nickname: check its length and characters."
    override val usernameReserved = "This nickname is not available."
    override val usernameRequiredForLink = "Enter a nickname."
    // passwordRequiredForLink and passwordRequired carry identical English text but stay separate
    // members, so the linking flow and the plain password check can be worded apart.
    override val passwordRequiredForLink = "Enter a password."
    override val authLinkPasswordHint = "Enter the account password to link Telegram."
    override val password = "Password"
    override val telegramCode = "Telegram code"
    // login and authLoginAction both read "Log in", and register and authTabRegister both read
    // "Sign up". Each is a separate member that can diverge without affecting its twin.
    override val login = "Log in"
    override val register = "Sign up"
    override val registerBusy = "Signing up…"
    override val registerError = "Could not sign up."
    override val passwordConfirm = "Repeat password"
    override val passwordMismatch = "Passwords do not match."
    override val passwordTooShort = "Password is shorter than 8 characters."
    override val passwordTooLong = "Password is longer than 64 characters."
    override val passwordRequired = "Enter a password."
    override val loginByCode = "Log in with code"
    override val linkTelegram = "Link Telegram"
    // The name is inserted verbatim before the exclamation mark, so welcome("Alex") gives
    // "Welcome, Alex!".
    override val welcome = { name: String -> "Welcome, $name!" }
    override val loginError = "Could not log in."
    override val telegramLinkTimeout = "Timed out. Try again."
    override val topSkills = "Top skills"
    override val clan = "Clan"
    override val telegramLinked = "Telegram linked"
    override val telegramNotLinked = "Telegram not linked"
    override val titleLabel = "Title"
    override val playLoginRequired = "Log in to play."
    // Prints the exit code as a plain Int, sign included. For example, launchExitError(1) gives
    // "The game exited with an error (code 1)." and -1 keeps its minus sign.
    override val launchExitError = { code: Int -> "The game exited with an error (code $code)." }

    // Сборки и контент
    override val packsTitle = "Packs"
    override val packsSubtitle = "Installed packs and the server catalog."
    override val installedSection = "Installed"
    override val noPacksInstalled = "No packs yet."
    override val refreshCatalog = "Refresh catalog"
    override val back = "Back"
    override val catalogSection = "Catalog"
    override val noPacksHint = "Install a pack from the catalog."
    override val catalogUnavailable = "Catalog unavailable."
    override val catalogEmpty = "The catalog is empty."
    override val catalogErrorHint = "Check your connection and refresh the catalog."
    override val catalogEmptyHint = "New packs will show up here."
    override val retry = "Retry"
    override val renamePackTitle = "Rename pack"
    override val renamePackConfirm = "Save"
    override val renamePackLabel = "Name"
    override val deletePackTitle = "Delete pack?"
    override val deletePackConfirm = "Delete"
    // Wraps the pack name in escaped straight double quotes, so deletePackBody("Survival") gives:
    // The pack "Survival" and its files will be deleted. The Russian set uses guillemets instead.
    override val deletePackBody = { name: String -> "The pack \"$name\" and its files will be deleted." }
    override val update = "Update"
    // play and playButtonLaunch both read "Play" but are separate members.
    override val play = "Play"
    override val packMenu = "Pack menu"
    override val makePrimary = "Make primary"
    override val packContents = "Contents"
    override val rename = "Rename"
    override val delete = "Delete"
    override val installed = "Installed"
    override val install = "Install"
    // The five content tab labels stand apart from the Modrinth texts below them.
    override val contentTabMods = "Mods"
    override val contentTabShaders = "Shaders"
    override val contentTabResourcePacks = "Resource packs"
    override val contentTabDatapacks = "Data packs"
    override val contentTabOther = "Other"
    override val maxRamLabel = "Max memory"
    override val packContentEmpty = "Nothing here yet."
    override val packContentEmptyHint = "Add content from Modrinth."
    override val addContentFromModrinth = "Add from Modrinth"
    // Appends the marker after the file name unchanged, so disabledFileLabel("example.jar") gives
    // "example.jar (disabled)".
    override val disabledFileLabel = { file: String -> "$file (disabled)" }
    override val openModrinthPage = "Open on Modrinth"

    // Главный экран
    override val animations = "Animations"
    override val animationsHint = "Smooth transitions between tabs."
    // Inserts the address exactly as passed, whatever form the caller gives it.
    override val playAutoConnect = { address: String -> "Join $address right away" }
    override val authStatusLoggedIn = "Logged in"
    override val authStatusOffline = "Offline"
    override val authStatusGuest = "Guest"
    // The four play-button labels are plain constants for running, busy, logged-out and ready
    // states. playButtonPrepare, in the readiness group further down, is a fifth.
    override val playButtonRunning = "Game running"
    override val playButtonBusy = "Please wait…"
    override val playButtonLogin = "Log in to play"
    override val playButtonLaunch = "Play"
    override val primaryPackChip = "Primary"
    override val openFolder = "Open folder"
    override val changePack = "Change pack"

    // Профиль и достижения
    override val profileTitle = "Profile"
    override val achievementsTitle = "Achievements"

    // Вкладки и кнопки аутентификации
    override val authTabPassword = "Password"
    override val authTabTelegram = "Telegram"
    override val authTabRegister = "Sign up"
    // Takes the bot name first and the code second. authLinkBotHint("@bot", "ABC") gives "Send the
    // bot @bot the code ABC".
    override val authLinkBotHint = { bot: String, code: String -> "Send the bot $bot the code $code" }
    override val continueAction = "Continue"
    override val cancelAction = "Cancel"

    // Диагностика готовности
    override val readinessJava = "Java"
    override val readinessMinecraft = "Minecraft"
    override val readinessFabric = "Fabric"
    override val readinessPack = "Pack"
    // readinessPrewarm and settingsBackgroundPrewarm share the text "Background warm-up" as
    // separate members.
    override val readinessPrewarm = "Background warm-up"
    override val playButtonPrepare = "Prepare"
    // Kept lower-case, unlike the capitalised installed label, so it reads as part of a longer
    // line.
    override val packInstalledMarker = "installed"
    // The title takes the target version, and launcherUpdateCurrentVersion takes the running one.
    // Both are inserted as passed.
    override val launcherUpdateConfirmTitle = { version: String -> "Update the launcher to $version?" }
    override val launcherUpdateConfirmBody = "The launcher will close, install the update and start again."
    override val launcherUpdateCurrentVersion = { version: String -> "Current version: $version" }

    // Мастер первого запуска
    override val onboardingTitle = "First start: let's get the game ready."
    // The step numbers are written into the texts themselves, so adding or reordering a step means
    // editing these strings by hand.
    override val onboardingStepJava = "Step 1. Java"
    override val onboardingStepMinecraft = "Step 2. Minecraft"
    override val onboardingStepDone = "All set"
    override val onboardingJavaNotFound = "Java not found."
    override val onboardingJavaOnDemandHint = "The launcher can download it, or pick your own."
    override val onboardingInstallJava = "Install Java"
    override val onboardingInstallJavaBusy = "Installing Java…"
    override val onboardingContinue = "Continue"
    override val onboardingInstallCustomJava = "Install another version"
    override val onboardingPickExistingJava = "Choose Java folder"
    override val onboardingDefaultJavaDir = "Default folder"
    override val onboardingMinecraftHint = "We'll download the game files. You can change the folder."
    override val onboardingMetaDir = "Game files folder"
    override val onboardingPickMetaDir = "Choose folder"
    override val onboardingResetMetaDir = "Reset to default"
    override val onboardingInstallMinecraft = "Install Minecraft"
    override val onboardingInstallMinecraftBusy = "Installing Minecraft…"
    override val onboardingSkipMinecraft = "Skip"
    override val onboardingDoneHint = "Everything is ready, time to play."
    override val onboardingStart = "Start"
    override val settingsLaunchGroup = "Launch"
    override val settingsUiGroup = "Interface"
    override val settingsDownloadsGroup = "Downloads and diagnostics"
    override val settingsLauncherUpdateGroup = "Launcher update"
    // Picks "core" only for exactly one core. settingsSystemSubtitle(16, 8, "Balanced") gives "16
    // GB RAM · 8 cores · Balanced", and with 1 core it reads "1 core". The tier arrives as text,
    // so any of the presetTier labels can fill it.
    override val settingsSystemSubtitle = { ramGb: Int, cores: Int, tier: String ->
        "$ramGb GB RAM · $cores ${if (cores == 1) "core" else "cores"} · $tier"
    }
    // Joins the two bounds with an en dash and adds no digit grouping. settingsRamAuto(2048, 4096)
    // gives "Auto: 2048–4096 MB".
    override val settingsRamAuto = { minMb: Int, maxMb: Int -> "Auto: $minMb–$maxMb MB" }
    override val settingsFullscreen = "Fullscreen"
    override val settingsAutoConnect = "Auto-connect"
    override val settingsAutoConnectHint = { address: String -> "The game joins $address after it starts." }
    override val settingsKeepLauncherOpen = "Keep launcher open"
    override val settingsKeepLauncherOpenHint = "The launcher stays open while you play."
    override val settingsAutoCloseOnExit = "Close launcher when the game exits"
    override val settingsBackgroundPrewarm = "Background warm-up"
    override val settingsBackgroundPrewarmHint = "Downloads and checks files ahead so the game starts faster."
    override val settingsJvmArgs = "JVM arguments"
    override val settingsManualJvmArgs = "Custom arguments"
    override val settingsManualJvmHint = "For experts: wrong flags can stop the game from starting."
    override val settingsAdditionalJvm = "Additional arguments"
    // The example flag is shown literally and matches the space-separated format the hint
    // describes.
    override val settingsAdditionalJvmHint = "Space-separated, e.g. -XX:+UseZGC"
    override val settingsJavaInstallPath = "Java install folder"
    override val settingsJavaVersionsGroup = "Java and folders"
    // Every Java text here takes only the major version number. settingsJavaVersionFound also
    // inserts the location string exactly as given.
    override val settingsJavaVersionLabel = { major: Int -> "Java $major" }
    override val settingsJavaVersionRequired = "Needed by the game"
    override val settingsJavaVersionFound = { major: Int, where: String -> "Java $major: $where" }
    override val settingsJavaVersionMissing = { major: Int -> "Java $major not found" }
    override val settingsJavaVersionDownload = { major: Int -> "Download Java $major" }
    override val settingsJavaVersionBrowse = { major: Int -> "Choose Java $major" }
    override val settingsJavaVersionManualOnly = { major: Int -> "Java $major can only be set manually" }
    override val settingsJavaVersionNotUsed = { major: Int -> "Java $major is not used" }
    override val settingsMinecraftMeta = "Game files folder"
    override val settingsParallelism = "Download threads"
    override val settingsBandwidthTitle = "Speed limit"
    override val settingsBandwidthUnlimited = "Unlimited"
    // Prints the Int with the unit Mbps. No conversion happens, so the caller's value must already
    // be in megabits per second.
    override val settingsBandwidthLimit = { mbps: Int -> "$mbps Mbps" }
    override val settingsOpenLogs = "Open logs folder"
    override val settingsUnsavedChanges = "Unsaved changes"
    override val settingsResetRecommendedRam = "Reset recommended memory"
    override val errorPanelTitle = "Error"
    override val errorPanelHideDetails = "Hide details"
    override val errorPanelShowDetails = "Show details"
    override val errorPanelLogsAlsoIn = "Logs are also in:"
    override val errorPanelCopy = "Copy"
    override val errorPanelCopied = "Copied"
    override val errorPanelDiagnostics = "Diagnostics"
    override val errorPanelDiagnosticsCopied = "Diagnostics copied"
    override val errorPanelClose = "Close"
    // The percentage is passed in separately rather than derived from done and total.
    // downloadProgressFiles(3, 12, 25) gives "Files: 3 of 12 · 25%".
    override val downloadProgressFiles = { done: Int, total: Int, percent: Int -> "Files: $done of $total · $percent%" }
    override val downloadCurrentFile = { file: String -> "File: $file" }
    // Speed and time left both arrive as preformatted strings, so units and rounding are decided
    // elsewhere.
    override val downloadSpeed = { speed: String -> "Speed: $speed" }
    override val downloadEta = { eta: String -> "Time left: $eta" }
    override val downloadActivityLabel = "Downloads"
    override val downloadActivityShow = "Show downloads"
    override val downloadActivityHide = "Hide downloads"
    override val minecraftNotReadyBanner = "Game files are not downloaded yet."
    // The four tier labels run from least to most demanding. Only their wording lives here.
    override val presetTierMinimal = "Minimal"
    override val presetTierBalanced = "Balanced"
    override val presetTierPerformance = "Performance"
    override val presetTierMax = "Maximum"
    override val pickDirectoryJavaInstall = "Java install folder"
    // JAVA_HOME is the literal name of the environment variable and stays untranslated in both
    // sets.
    override val pickDirectoryJavaHome = "Java folder (JAVA_HOME)"
    override val pickDirectoryMinecraftMeta = "Game files folder"

    // Создание и настройка сборок
    override val createInstanceTitle = "New pack"
    override val createInstanceConfirm = "Create"
    override val createInstanceNameLabel = "Name"
    override val createInstanceMcLabel = "Minecraft version"
    override val createInstanceLoaderLabel = "Loader"
    override val createInstanceLoaderVersionLabel = "Loader version"
    override val createInstanceLoaderVersionEmpty = "No versions for this game version"
    override val createInstanceButton = "Create pack"
    override val createInstanceShowSnapshots = "Show snapshots"
    override val createInstanceShowWeeklySnapshots = "Weekly snapshots"
    // Names the loader outright, so it matches readinessFabric rather than the generic loader
    // label.
    override val createInstanceStableFabricOnly = "Stable Fabric only"
    override val editInstanceTitle = "Pack settings"
    override val editInstanceConfirm = "Save"
    override val editInstanceHint = "After a version change, mods may need reinstalling."
    override val editInstanceButton = "Edit"
    override val instanceLaunchSettingsTitle = "Pack launch settings"
    override val dialogDone = "Done"

    // Окно Modrinth
    override val modrinthBrowseTitle = "Modrinth catalog"
    override val modrinthBrowseSearch = "Search Modrinth"
    override val modrinthBrowseSearching = "Searching…"
    override val modrinthBrowseSortLabel = "Sort"
    override val modrinthBrowseCategoryLabel = "Category"
    override val modrinthBrowseSortRelevance = "Relevance"
    override val modrinthBrowseSortDownloads = "Downloads"
    override val modrinthBrowseSortUpdated = "Recently updated"
    override val modrinthBrowseLoadMore = "Load more"
    override val modrinthBrowsePopularHint = "Popular for this version"
    override val modrinthBrowsePrevPage = "Previous"
    override val modrinthBrowseNextPage = "Next"
    // Inserts the two numbers as given, so modrinthBrowsePageLabel(2, 5) gives "Page 2 of 5".
    override val modrinthBrowsePageLabel = { page: Int, pages: Int -> "Page $page of $pages" }
    // Joins the range with an en dash, so modrinthBrowsePageRange(21, 40, 95) gives "21–40 of 95".
    override val modrinthBrowsePageRange = { from: Int, to: Int, total: Int -> "$from–$to of $total" }
    // The download count is a String, so any shortening or grouping of large numbers is done
    // before it gets here.
    override val modrinthBrowseDownloads = { downloads: String -> "$downloads downloads" }
    override val modrinthBrowseResultsCount = { shown: Int, total: Int -> "Results: $shown of $total" }
    // Game version first, loader second, with the same middle dot separator as skillLevel.
    override val modrinthBrowseContext = { gameVersion: String, loader: String -> "Minecraft $gameVersion · $loader" }
    override val modrinthBrowseViewGrid = "Grid"
    override val modrinthBrowseViewList = "List"
    override val modrinthInstalledLabel = "Installed"
    override val addContent = "Add"
    override val pickVersion = "Pick version"

    // Выбор версии
    override val versionPickerTitle = { title: String -> "$title versions" }
    override val versionPickerLoading = "Loading versions…"
    override val versionPickerEmpty = "No matching versions."
    // versionPickerInstalledBadge, modrinthInstalledLabel and installed all read "Installed" in
    // English. Russian needs different grammatical genders for them, which is why they stay
    // separate members.
    override val versionPickerInstalledBadge = "Installed"

    // Локальный каталог
    override val catalogLoading = "Loading catalog…"
}
