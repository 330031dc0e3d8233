/*
 * Declares every piece of user-visible launcher text as one contract that each language object
 * must implement in full. Plain labels are String properties. Texts that embed runtime values are
 * function properties: they take those values and return the finished sentence. Implementations
 * are chosen by locale in stringsFor and reached from composables through LocalStrings, so a
 * screen that reads a member does not need to know which language is active.
 */
package dev.dorravo.launcher.ui.i18n

/**
 * All members are abstract vals with no defaults, so adding one here breaks compilation of
 * stringsRu and stringsEn until both supply it, and renaming one means updating both
 * implementations and every reader.
 */
interface AppStrings {
    // Навигация
    val navHome: String
    val navPacks: String
    val navLogs: String
    val navAccount: String
    val navProfile: String
    val navSettings: String

    // Настройки
    val settingsTitle: String
    val settingsSaved: String
    val searchPacks: String
    val searchPackContent: String
    val filterUpdatesOnly: String
    /**
     * Two counts go in and the text comes out. Which number is which is settled by the lambda
     * bodies in the implementations, so callers must keep the argument order those bodies expect,
     * because swapping two Ints still compiles.
     */
    val shownCount: (Int, Int) -> String
    val nothingFound: String
    val copyDiagnostics: String
    val diagnosticsCopied: String
    val language: String

    // Обновление лаунчера
    val launcherUpdateAvailable: (String) -> String
    val downloadLauncherUpdate: String
    val restartAndUpdate: String
    val launcherUpdatePreparing: String
    val launcherUpdateToast: (String) -> String

    // Ремонт сборки
    val repairPack: String
    val useGlobalLaunchSettings: String
    val useGlobalLaunchSettingsHint: String

    // Доступность / стеклянный UI
    val accessibilityTitle: String
    val contentFontScale: String
    val highContrast: String
    val highContrastHint: String
    val reduceMotion: String
    val reduceMotionHint: String
    val transparentChrome: String
    val transparentChromeHint: String
    val liquidGlass: String
    val liquidGlassHint: String
    val liquidGlassGroup: String
    val glassEffectGroup: String
    val glassBlur: String
    val glassRefraction: String
    val glassOpacity: String
    val glassHighlight: String
    val glassTint: String
    val backgroundGroup: String
    val backgroundMode: String
    val backgroundModeGradient: String
    val backgroundModeImage: String
    val backgroundGradientPreset: String
    val backgroundGradientIntensity: String
    val backgroundWallpaper: String
    val backgroundNoImage: String
    val backgroundPickImage: String
    val backgroundImageBlur: String
    val backgroundImageDim: String
    val backgroundImageSaturation: String
    val backgroundPresetAurora: String
    val backgroundPresetOcean: String
    val backgroundPresetSunset: String
    val backgroundPresetMidnight: String
    val avoidLinuxTiling: String
    val avoidLinuxTilingHint: String

    // Консистентность контента
    val updateAllContent: String
    val updateEntry: String
    val updateAvailableBadge: String
    val installDependency: String
    val openDependencyPage: String
    val packUpdateAvailable: String
    val dependencyRequired: String
    val dependencyOptional: String
    val dependencyConflict: String
    val fileLabel: String
    val scanContentStepFolders: String
    val scanContentStepMetadata: String
    val scanContentStepDependencies: String
    val scanContentStepUpdates: String
    /**
     * The Int is passed in unchanged, so any word form that depends on the number, such as
     * singular versus plural, has to be chosen inside each language's lambda.
     */
    val dependenciesShowMore: (Int) -> String
    val cancelOperation: String
    val gameLaunched: (String) -> String
    /**
     * Both parameters are String, so the compiler cannot catch swapped arguments; call sites must
     * keep the order in which the implementations read them.
     */
    val packUpdateTitle: (String, String) -> String
    val packUpdateHint: String
    val packUpdateButton: String

    // Прогресс, профиль и аутентификация
    val loginToSeeProgress: String
    val profileLoadError: String
    val profileRetry: String
    val profileOpenOnSite: String
    val passActive: String
    val passExpiringSoon: String
    val passInactive: String
    /**
     * Only an Int is passed, so the unit the number counts in is fixed by the wording each
     * implementation puts around it.
     */
    val passRemaining: (Int) -> String
    val passBuy: String
    val passRenew: String
    val passVoteFree: String
    val reputation: String
    val achievements: String
    val referrals: String
    val registeredSince: (String) -> String
    /**
     * This member mixes a String and an Int, so here the types alone fix the argument order and a
     * swap fails to compile.
     */
    val skillLevel: (String, Int) -> String
    /**
     * The parameter is Long rather than Int, so values above Int.MAX_VALUE (2,147,483,647) reach
     * the formatter without being narrowed at the call site.
     */
    val skillXp: (Long) -> String
    val logout: String
    val accountTitle: String
    val accountNotAuth: String
    val authHubHint: String
    val authRegisterAction: String
    val authLoginAction: String
    val authMethodTelegram: String
    val authMethodPassword: String
    val authChooseMethodHint: String
    val authTgWaitHint: String
    val authTgOpenBot: String
    val authTgWaiting: String
    val authNeedUsernameHint: String
    val authPasswordHint: String
    val authRegisterHint: String
    val authTelegramHint: String
    val authTelegramLoginHint: String
    val authTelegramLinkHint: String
    val authTelegramNewPlayerHint: String
    val username: String
    val usernameInvalidFormat: String
    val usernameReserved: String
    val usernameRequiredForLink: String
    val passwordRequiredForLink: String
    val authLinkPasswordHint: String
    val password: String
    val telegramCode: String
    val login: String
    val register: String
    val registerBusy: String
    val registerError: String
    val passwordConfirm: String
    val passwordMismatch: String
    val passwordTooShort: String
    val passwordTooLong: String
    val passwordRequired: String
    val loginByCode: String
    val linkTelegram: String
    val welcome: (String) -> String
    val loginError: String
    val telegramLinkTimeout: String
    val topSkills: String
    val clan: String
    val telegramLinked: String
    val telegramNotLinked: String
    val titleLabel: String
    val playLoginRequired: String
    /**
     * The Int is handed over as is; how it is rendered inside the message is up to each language's
     * lambda.
     */
    val launchExitError: (Int) -> String

    // Сборки и контент
    val packsTitle: String
    val packsSubtitle: String
    val installedSection: String
    val noPacksInstalled: String
    val refreshCatalog: String
    val back: String
    val catalogSection: String
    val noPacksHint: String
    val catalogUnavailable: String
    val catalogEmpty: String
    val catalogErrorHint: String
    val catalogEmptyHint: String
    val retry: String
    val renamePackTitle: String
    val renamePackConfirm: String
    val renamePackLabel: String
    val deletePackTitle: String
    val deletePackConfirm: String
    val deletePackBody: (String) -> String
    val update: String
    val play: String
    val packMenu: String
    val makePrimary: String
    val packContents: String
    val rename: String
    val delete: String
    val installed: String
    val install: String
    val contentTabMods: String
    val contentTabShaders: String
    val contentTabResourcePacks: String
    val contentTabDatapacks: String
    val contentTabOther: String
    val maxRamLabel: String
    val packContentEmpty: String
    val packContentEmptyHint: String
    val addContentFromModrinth: String
    val disabledFileLabel: (String) -> String
    val openModrinthPage: String

    // Главный экран
    val animations: String
    val animationsHint: String
    val playAutoConnect: (String) -> String
    val authStatusLoggedIn: String
    val authStatusOffline: String
    val authStatusGuest: String
    val playButtonRunning: String
    val playButtonBusy: String
    val playButtonLogin: String
    val playButtonLaunch: String
    val primaryPackChip: String
    val openFolder: String
    val changePack: String

    // Профиль и достижения
    val profileTitle: String
    val achievementsTitle: String

    // Вкладки и кнопки аутентификации
    val authTabPassword: String
    val authTabTelegram: String
    val authTabRegister: String
    /**
     * Two String arguments again, so a swap compiles silently; each language's lambda decides
     * where both values appear in the hint.
     */
    val authLinkBotHint: (String, String) -> String
    val continueAction: String
    val cancelAction: String

    // Диагностика готовности
    val readinessJava: String
    val readinessMinecraft: String
    val readinessFabric: String
    val readinessPack: String
    val readinessPrewarm: String
    val playButtonPrepare: String
    val packInstalledMarker: String
    /**
     * The title and current-version texts are separate (String) -> String members, so a language
     * can word each one differently even though both take one String.
     */
    val launcherUpdateConfirmTitle: (String) -> String
    val launcherUpdateConfirmBody: String
    val launcherUpdateCurrentVersion: (String) -> String

    // Мастер первого запуска
    val onboardingTitle: String
    val onboardingStepJava: String
    val onboardingStepMinecraft: String
    val onboardingStepDone: String
    val onboardingJavaNotFound: String
    val onboardingJavaOnDemandHint: String
    val onboardingInstallJava: String
    val onboardingInstallJavaBusy: String
    val onboardingContinue: String
    val onboardingInstallCustomJava: String
    val onboardingPickExistingJava: String
    val onboardingDefaultJavaDir: String
    val onboardingMinecraftHint: String
    val onboardingMetaDir: String
    val onboardingPickMetaDir: String
    val onboardingResetMetaDir: String
    val onboardingInstallMinecraft: String
    val onboardingInstallMinecraftBusy: String
    val onboardingSkipMinecraft: String
    val onboardingDoneHint: String
    val onboardingStart: String
    val settingsLaunchGroup: String
    val settingsUiGroup: String
    val settingsDownloadsGroup: String
    val settingsLauncherUpdateGroup: String
    /**
     * Takes two Ints and then a String. The two Ints can be exchanged without a compile error, so
     * their order must match what the implementations expect.
     */
    val settingsSystemSubtitle: (Int, Int, String) -> String
    /**
     * Two Ints, with the same ordering risk as shownCount.
     */
    val settingsRamAuto: (Int, Int) -> String
    val settingsFullscreen: String
    val settingsAutoConnect: String
    val settingsAutoConnectHint: (String) -> String
    val settingsKeepLauncherOpen: String
    val settingsKeepLauncherOpenHint: String
    val settingsAutoCloseOnExit: String
    val settingsBackgroundPrewarm: String
    val settingsBackgroundPrewarmHint: String
    val settingsJvmArgs: String
    val settingsManualJvmArgs: String
    val settingsManualJvmHint: String
    val settingsAdditionalJvm: String
    val settingsAdditionalJvmHint: String
    val settingsJavaInstallPath: String
    val settingsJavaVersionsGroup: String
    /**
     * Most Java entries from here on take an Int and return text. Only settingsJavaVersionRequired
     * is a fixed label, and settingsJavaVersionFound also takes a String after the Int.
     */
    val settingsJavaVersionLabel: (Int) -> String
    val settingsJavaVersionRequired: String
    val settingsJavaVersionFound: (Int, String) -> String
    val settingsJavaVersionMissing: (Int) -> String
    val settingsJavaVersionDownload: (Int) -> String
    val settingsJavaVersionBrowse: (Int) -> String
    val settingsJavaVersionManualOnly: (Int) -> String
    val settingsJavaVersionNotUsed: (Int) -> String
    val settingsMinecraftMeta: String
    val settingsParallelism: String
    /**
     * settingsBandwidthUnlimited is fixed text while settingsBandwidthLimit formats an Int, so
     * choosing which of the two to show is left to the caller.
     */
    val settingsBandwidthTitle: String
    val settingsBandwidthUnlimited: String
    val settingsBandwidthLimit: (Int) -> String
    val settingsOpenLogs: String
    val settingsUnsavedChanges: String
    val settingsResetRecommendedRam: String
    val errorPanelTitle: String
    val errorPanelHideDetails: String
    val errorPanelShowDetails: String
    val errorPanelLogsAlsoIn: String
    val errorPanelCopy: String
    val errorPanelCopied: String
    val errorPanelDiagnostics: String
    val errorPanelDiagnosticsCopied: String
    val errorPanelClose: String
    /**
     * Three Int parameters, any two of which can be swapped without the compiler noticing, so call
     * sites must follow the implementations' order.
     */
    val downloadProgressFiles: (Int, Int, Int) -> String
    val downloadCurrentFile: (String) -> String
    val downloadSpeed: (String) -> String
    val downloadEta: (String) -> String
    val downloadActivityLabel: String
    val downloadActivityShow: String
    val downloadActivityHide: String
    val minecraftNotReadyBanner: String
    val presetTierMinimal: String
    val presetTierBalanced: String
    val presetTierPerformance: String
    val presetTierMax: String
    val pickDirectoryJavaInstall: String
    val pickDirectoryJavaHome: String
    val pickDirectoryMinecraftMeta: String

    // Создание и настройка сборок
    val createInstanceTitle: String
    val createInstanceConfirm: String
    val createInstanceNameLabel: String
    val createInstanceMcLabel: String
    val createInstanceLoaderLabel: String
    val createInstanceLoaderVersionLabel: String
    val createInstanceLoaderVersionEmpty: String
    val createInstanceButton: String
    val createInstanceShowSnapshots: String
    val createInstanceShowWeeklySnapshots: String
    val createInstanceStableFabricOnly: String
    val editInstanceTitle: String
    val editInstanceConfirm: String
    val editInstanceHint: String
    val editInstanceButton: String
    val instanceLaunchSettingsTitle: String
    val dialogDone: String

    // Окно Modrinth
    val modrinthBrowseTitle: String
    val modrinthBrowseSearch: String
    val modrinthBrowseSearching: String
    val modrinthBrowseSortLabel: String
    val modrinthBrowseCategoryLabel: String
    val modrinthBrowseSortRelevance: String
    val modrinthBrowseSortDownloads: String
    val modrinthBrowseSortUpdated: String
    val modrinthBrowseLoadMore: String
    val modrinthBrowsePopularHint: String
    val modrinthBrowsePrevPage: String
    val modrinthBrowseNextPage: String
    /**
     * The page label and the page range take only Int parameters, so the order of page numbers and
     * counts is set entirely by the implementations.
     */
    val modrinthBrowsePageLabel: (Int, Int) -> String
    val modrinthBrowsePageRange: (Int, Int, Int) -> String
    val modrinthBrowseDownloads: (String) -> String
    val modrinthBrowseResultsCount: (Int, Int) -> String
    val modrinthBrowseContext: (String, String) -> String
    val modrinthBrowseViewGrid: String
    val modrinthBrowseViewList: String
    val modrinthInstalledLabel: String
    val addContent: String
    val pickVersion: String

    // Выбор версии
    val versionPickerTitle: (String) -> String
    val versionPickerLoading: String
    val versionPickerEmpty: String
    val versionPickerInstalledBadge: String

    // Локальный каталог
    val catalogLoading: String
}
