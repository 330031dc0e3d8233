/*
 * Supplies the Russian text set as the AppStrings object stringsRu, which AppLocale.fromTag also
 * uses when a tag matches no entry, together with a private plural helper that picks one of three
 * noun forms for a count. Counted texts (pass days, extra dependencies, CPU cores) widen their Int
 * to Long and pass it through that helper, so one rule covers every count. Plain labels are
 * constants. Texts that carry data are lambdas with the same parameter lists as their English
 * counterparts, since both objects override the same AppStrings members. No value changes after
 * first initialisation.
 */
package dev.dorravo.launcher.ui.i18n

/** Russian form of a counted word: 1 день, 2 дня, 5 дней, 11 дней, 21 день. */
private fun plural(n: Long, one: String, few: String, many: String): String {
    // The remainder by 100 keeps the last two digits. This is needed because 11 to 14 take the
    // many form even though their last digit falls in 1 to 4. For example, tens is 12 for 112 and
    // 21 for 21.
    val tens = n % 100
    // The last digit alone decides the form whenever the teen check below does not apply.
    val last = n % 10
    // Checks run top to bottom and the first match wins, so the order carries the rule.
    return when {
        // The teen check must come first. If the last-digit branches ran before it, 11 would get
        // the one form and 12 the few form. For example, plural(12, "день", "дня", "дней") stops
        // here and returns "дней".
        tens in 11..14 -> many
        // Reached only outside 11 to 14, so 1, 21 and 101 return one, while 111 was already caught
        // above as many.
        last == 1L -> one
        // 2, 3, 4, 22 and 104 return few. Everything else falls to many: 0, 5 through 20, 25 and
        // 100. A negative n keeps its sign under Kotlin's %, so -1 gives last = -1 and lands in
        // many.
        last in 2..4 -> few
        else -> many
    }
}

/** Russian texts, the default locale. */
val stringsRu: AppStrings = object : AppStrings {
    // Навигация
    override val navHome = "Главная"
    // Russian tab labels, one or two words each, matching the English tabs one for one.
    override val navPacks = "Сборки"
    override val navLogs = "Логи"
    override val navAccount = "Аккаунт"
    override val navProfile = "Профиль"
    override val navSettings = "Настройки"

    // Настройки
    override val settingsTitle = "Настройки"
    override val settingsSaved = "Сохранено"
    override val searchPacks = "Поиск сборок"
    override val searchPackContent = "Поиск по содержимому"
    override val filterUpdatesOnly = "Только с обновлениями"
    // Same parameter order as the English text: shownCount(3, 10) gives "Показано 3 из 10". No
    // plural is needed because the counts follow a fixed verb.
    override val shownCount = { shown: Int, total: Int -> "Показано $shown из $total" }
    override val nothingFound = "Ничего не найдено."
    override val copyDiagnostics = "Скопировать диагностику"
    // The button and its confirmation. errorPanelDiagnostics and errorPanelDiagnosticsCopied
    // repeat the same wording as separate members.
    override val diagnosticsCopied = "Диагностика скопирована"
    override val language = "Язык"

    // Обновление лаунчера
    override val launcherUpdateAvailable = { version: String -> "Доступна версия лаунчера $version" }
    override val downloadLauncherUpdate = "Скачать обновление"
    override val restartAndUpdate = "Перезапустить и обновить"
    override val launcherUpdatePreparing = "Готовим обновление…"
    // The version is inserted as passed. The closing phrase names the settings screen in lower
    // case inside the sentence, so it should follow any rename of navSettings.
    override val launcherUpdateToast = { version: String -> "Вышла версия $version. Обновите лаунчер в настройках." }

    // Ремонт сборки
    override val repairPack = "Починить сборку"
    override val useGlobalLaunchSettings = "Общие настройки запуска"
    // Hint for the global-settings toggle above; it states where memory and JVM arguments come
    // from when it is on.
    override val useGlobalLaunchSettingsHint = "Память и аргументы JVM берутся из настроек лаунчера."

    // Доступность / стеклянный UI
    override val accessibilityTitle = "Доступность"
    override val contentFontScale = "Размер текста"
    override val highContrast = "Высокий контраст"
    override val highContrastHint = "Ярче текст и границы."
    // Each label is followed by the hint that explains it, in the same pairs as the English set.
    override val reduceMotion = "Меньше движения"
    override val reduceMotionHint = "Отключает лишние анимации и переходы."
    override val transparentChrome = "Прозрачная рамка окна"
    override val transparentChromeHint = "Заголовок окна сливается с фоном."
    override val liquidGlass = "Стеклянный интерфейс"
    override val liquidGlassHint = "Полупрозрачные панели с размытием фона."
    // liquidGlassGroup and glassEffectGroup are separate headings. The slider labels for the glass
    // effect follow them.
    override val liquidGlassGroup = "Жидкое стекло"
    override val glassEffectGroup = "Эффект стекла"
    // glassBlur and backgroundImageBlur share the word "Размытие" but stay separate members, so
    // either can be changed alone.
    override val glassBlur = "Размытие"
    override val glassRefraction = "Преломление"
    override val glassOpacity = "Непрозрачность"
    override val glassHighlight = "Блик"
    override val glassTint = "Оттенок"
    override val backgroundGroup = "Фон"
    override val backgroundMode = "Тип фона"
    override val backgroundModeGradient = "Градиент"
    override val backgroundModeImage = "Картинка"
    override val backgroundGradientPreset = "Палитра"
    // backgroundGradientIntensity reads as brightness here, while English says intensity. Only the
    // wording differs; it is the same member.
    override val backgroundGradientIntensity = "Яркость"
    override val backgroundWallpaper = "Обои"
    override val backgroundNoImage = "Картинка не выбрана"
    override val backgroundPickImage = "Выбрать картинку"
    override val backgroundImageBlur = "Размытие"
    override val backgroundImageDim = "Затемнение"
    override val backgroundImageSaturation = "Насыщенность"
    // The four preset names are display labels only. A new preset needs an AppStrings member and
    // an override in both sets.
    override val backgroundPresetAurora = "Сияние"
    override val backgroundPresetOcean = "Океан"
    override val backgroundPresetSunset = "Закат"
    override val backgroundPresetMidnight = "Полночь"
    override val avoidLinuxTiling = "Плавающее окно в Linux"
    // Hint for the Linux-only floating-window option.
    override val avoidLinuxTilingHint = "Тайлинговый оконный менеджер не будет растягивать окно."

    // Консистентность контента
    override val updateAllContent = "Обновить всё"
    // updateAllContent, updateEntry and update all read "Обновить…" in some form but stay separate
    // members.
    override val updateEntry = "Обновить"
    override val updateAvailableBadge = "Есть обновление"
    override val installDependency = "Установить зависимость"
    override val openDependencyPage = "Открыть страницу"
    override val packUpdateAvailable = "Доступно обновление сборки"
    override val dependencyRequired = "Обязательная"
    override val dependencyOptional = "Необязательная"
    override val dependencyConflict = "Конфликт"
    override val fileLabel = "Файл"
    // The four scan steps, in order, each end with the single ellipsis character used for
    // in-progress texts.
    override val scanContentStepFolders = "Просматриваем папки…"
    override val scanContentStepMetadata = "Читаем метаданные…"
    override val scanContentStepDependencies = "Проверяем зависимости…"
    override val scanContentStepUpdates = "Ищем обновления…"
    // Puts "Ещё" and the count before a noun chosen by plural. For example, 1 gives "Ещё 1
    // зависимость", 3 gives "Ещё 3 зависимости", 11 gives "Ещё 11 зависимостей" and 21 gives "Ещё
    // 21 зависимость". English distinguishes only 1 from everything else.
    override val dependenciesShowMore = { count: Int ->
        "Ещё $count ${plural(count.toLong(), "зависимость", "зависимости", "зависимостей")}"
    }
    override val cancelOperation = "Отменить"
    override val gameLaunched = { name: String -> "Игра запущена: $name" }
    // Wraps the name in guillemets and puts the version after it. packUpdateTitle("Альфа", "X")
    // gives "«Альфа»: новая версия X".
    override val packUpdateTitle = { name: String, version: String -> "«$name»: новая версия $version" }
    override val packUpdateHint = "Обновите сборку, чтобы играть на сервере."
    override val packUpdateButton = "Обновить сборку"

    // Прогресс, профиль и аутентификация
    override val loginToSeeProgress = "Войдите, чтобы видеть прогресс и пропуск."
    override val profileLoadError = "Не удалось загрузить профиль."
    override val profileRetry = "Повторить"
    override val profileOpenOnSite = "Открыть на сайте"
    override val passActive = "Пропуск активен"
    override val passExpiringSoon = "Пропуск скоро закончится"
    override val passInactive = "Пропуска нет"
    // The day count picks its noun through plural. For example, 1 gives "Осталось: 1 день", 2
    // gives "Осталось: 2 дня", and 0 or 5 give "Осталось: 0 дней" and "Осталось: 5 дней". The
    // count arrives ready-made.
    override val passRemaining = { days: Int -> "Осталось: $days ${plural(days.toLong(), "день", "дня", "дней")}" }
    override val passBuy = "Купить пропуск"
    override val passRenew = "Продлить"
    override val passVoteFree = "Бесплатно за голосование"
    override val reputation = "Репутация"
    override val achievements = "Достижения"
    override val referrals = "Приглашённые"
    // The date comes in as an already formatted String and is placed after "с".
    override val registeredSince = { date: String -> "С нами с $date" }
    // Uses the abbreviation "ур." and the middle dot. skillLevel(skill, 5) ends with "· ур. 5".
    override val skillLevel = { skill: String, level: Int -> "$skill · ур. $level" }
    // The experience word stays the same for every count, so skillXp does not call plural. The
    // Long prints with no digit grouping.
    override val skillXp = { xp: Long -> "$xp опыта" }
    override val logout = "Выйти"
    override val accountTitle = "Аккаунт"
    override val accountNotAuth = "Вы не вошли в аккаунт."
    override val authHubHint = "Войдите, чтобы играть на сервере, или создайте аккаунт."
    override val authRegisterAction = "Создать аккаунт"
    override val authLoginAction = "Войти"
    override val authMethodTelegram = "Через Telegram"
    override val authMethodPassword = "По паролю"
    override val authChooseMethodHint = "Выберите способ."
    override val authTgWaitHint = "Отсканируйте код или откройте бота и подтвердите вход."
    override val authTgOpenBot = "Открыть бота"
    override val authTgWaiting = "Ждём подтверждения…"
    override val authNeedUsernameHint = "Придумайте ник для игры."
    override val authPasswordHint = "Введите ник и пароль."
    // States the bounds 8 and 64, as passwordTooShort and passwordTooLong do. All of them, in both
    // sets, must agree.
    override val authRegisterHint = "Придумайте ник и пароль от 8 до 64 символов."
    override val authTelegramHint = "Вход без пароля через Telegram."
    override val authTelegramLoginHint = "Подтвердите вход в Telegram."
    override val authTelegramLinkHint = "Привяжите Telegram, чтобы входить без пароля."
    override val authTelegramNewPlayerHint = "Новый игрок? Аккаунт создастся после подтверждения."
    override val username = "Ник"
    override val usernameInvalidFormat = "Недопустимый ник: проверьте длину и символы."
    override val usernameReserved = "Этот ник недоступен."
    override val usernameRequiredForLink = "Введите ник."
    // passwordRequiredForLink and passwordRequired share the text "Введите пароль." as separate
    // members.
    override val passwordRequiredForLink = "Введите пароль."
    override val authLinkPasswordHint = "Введите пароль аккаунта, чтобы привязать Telegram."
    override val password = "Пароль"
    override val telegramCode = "Код из Telegram"
    // login and authLoginAction both read "Войти" but can be reworded apart.
    override val login = "Войти"
    override val register = "Зарегистрироваться"
    override val registerBusy = "Регистрируем…"
    override val registerError = "Не удалось зарегистрироваться."
    override val passwordConfirm = "Повторите пароль"
    override val passwordMismatch = "Пароли не совпадают."
    override val passwordTooShort = "Пароль короче 8 символов."
    override val passwordTooLong = "Пароль длиннее 64 символов."
    override val passwordRequired = "Введите пароль."
    override val loginByCode = "Войти по коду"
    override val linkTelegram = "Привязать Telegram"
    // The name goes in verbatim before the exclamation mark.
    override val welcome = { name: String -> "Добро пожаловать, $name!" }
    override val loginError = "Не удалось войти."
    override val telegramLinkTimeout = "Время ожидания истекло. Попробуйте снова."
    override val topSkills = "Лучшие навыки"
    override val clan = "Клан"
    override val telegramLinked = "Telegram привязан"
    override val telegramNotLinked = "Telegram не привязан"
    override val titleLabel = "Титул"
    override val playLoginRequired = "Войдите, чтобы играть."
    // Prints the exit code as a plain Int inside the parentheses, sign included.
    override val launchExitError = { code: Int -> "Игра завершилась с ошибкой (код $code)." }

    // Сборки и контент
    override val packsTitle = "Сборки"
    override val packsSubtitle = "Установленные сборки и каталог сервера."
    override val installedSection = "Установленные"
    override val noPacksInstalled = "Сборок пока нет."
    override val refreshCatalog = "Обновить каталог"
    override val back = "Назад"
    override val catalogSection = "Каталог"
    override val noPacksHint = "Установите сборку из каталога."
    override val catalogUnavailable = "Каталог недоступен."
    override val catalogEmpty = "Каталог пуст."
    override val catalogErrorHint = "Проверьте подключение и обновите каталог."
    override val catalogEmptyHint = "Новые сборки появятся здесь."
    override val retry = "Повторить"
    override val renamePackTitle = "Переименовать сборку"
    override val renamePackConfirm = "Сохранить"
    override val renamePackLabel = "Название"
    override val deletePackTitle = "Удалить сборку?"
    override val deletePackConfirm = "Удалить"
    // Puts the pack name in guillemets, where English uses straight quotes.
    override val deletePackBody = { name: String -> "Сборка «$name» и её файлы будут удалены." }
    override val update = "Обновить"
    override val play = "Играть"
    override val packMenu = "Меню сборки"
    override val makePrimary = "Сделать основной"
    override val packContents = "Содержимое"
    override val rename = "Переименовать"
    override val delete = "Удалить"
    // The feminine "Установлена" agrees with the word for a pack. modrinthInstalledLabel uses the
    // neuter form and versionPickerInstalledBadge the feminine, so these members cannot share one
    // text even though English uses one word for all.
    override val installed = "Установлена"
    override val install = "Установить"
    override val contentTabMods = "Моды"
    override val contentTabShaders = "Шейдеры"
    override val contentTabResourcePacks = "Ресурспаки"
    override val contentTabDatapacks = "Датапаки"
    override val contentTabOther = "Другое"
    override val maxRamLabel = "Макс. память"
    override val packContentEmpty = "Здесь пока пусто."
    override val packContentEmptyHint = "Добавьте контент из Modrinth."
    override val addContentFromModrinth = "Добавить из Modrinth"
    // The masculine "отключён" agrees with the word for a file, and the file name is inserted
    // unchanged in front of it.
    override val disabledFileLabel = { file: String -> "$file (отключён)" }
    override val openModrinthPage = "Открыть на Modrinth"

    // Главный экран
    override val animations = "Анимации"
    override val animationsHint = "Плавные переходы между вкладками."
    // Inserts the server address exactly as passed.
    override val playAutoConnect = { address: String -> "Сразу подключиться к $address" }
    override val authStatusLoggedIn = "Вы вошли"
    override val authStatusOffline = "Офлайн"
    override val authStatusGuest = "Гость"
    // Plain constants for the play button in its running, busy, logged-out and ready states.
    override val playButtonRunning = "Игра запущена"
    override val playButtonBusy = "Подождите…"
    override val playButtonLogin = "Войти и играть"
    override val playButtonLaunch = "Играть"
    override val primaryPackChip = "Основная"
    override val openFolder = "Открыть папку"
    override val changePack = "Сменить сборку"

    // Профиль и достижения
    override val profileTitle = "Профиль"
    override val achievementsTitle = "Достижения"

    // Вкладки и кнопки аутентификации
    override val authTabPassword = "Пароль"
    override val authTabTelegram = "Telegram"
    // authTabRegister is a noun for the tab, while register is the verb for the action button, so
    // they differ in Russian although both read "Sign up" in English.
    override val authTabRegister = "Регистрация"
    // Takes the bot name first and the code second, the same order as the English set.
    override val authLinkBotHint = { bot: String, code: String -> "Отправьте боту $bot код $code" }
    override val continueAction = "Продолжить"
    override val cancelAction = "Отмена"

    // Диагностика готовности
    override val readinessJava = "Java"
    override val readinessMinecraft = "Minecraft"
    override val readinessFabric = "Fabric"
    override val readinessPack = "Сборка"
    override val readinessPrewarm = "Фоновая подготовка"
    override val playButtonPrepare = "Подготовить"
    // The lower-case feminine form agrees with the word for a pack, unlike the capitalised
    // installed label.
    override val packInstalledMarker = "установлена"
    // The target version goes into the title and the running version into
    // launcherUpdateCurrentVersion, both as passed.
    override val launcherUpdateConfirmTitle = { version: String -> "Обновить лаунчер до $version?" }
    override val launcherUpdateConfirmBody = "Лаунчер закроется, установит обновление и запустится снова."
    override val launcherUpdateCurrentVersion = { version: String -> "Текущая версия: $version" }

    // Мастер первого запуска
    override val onboardingTitle = "Первый запуск: подготовим всё для игры."
    // The step numbers are part of the texts, so adding or reordering a step means editing these
    // strings.
    override val onboardingStepJava = "Шаг 1. Java"
    override val onboardingStepMinecraft = "Шаг 2. Minecraft"
    override val onboardingStepDone = "Готово"
    override val onboardingJavaNotFound = "Java не найдена."
    override val onboardingJavaOnDemandHint = "Лаунчер скачает её сам, или укажите свою."
    override val onboardingInstallJava = "Установить Java"
    override val onboardingInstallJavaBusy = "Устанавливаем Java…"
    override val onboardingContinue = "Продолжить"
    override val onboardingInstallCustomJava = "Установить другую версию"
    override val onboardingPickExistingJava = "Указать папку Java"
    override val onboardingDefaultJavaDir = "Папка по умолчанию"
    override val onboardingMinecraftHint = "Скачаем файлы игры. Папку можно сменить."
    override val onboardingMetaDir = "Папка файлов игры"
    override val onboardingPickMetaDir = "Выбрать папку"
    override val onboardingResetMetaDir = "По умолчанию"
    override val onboardingInstallMinecraft = "Установить Minecraft"
    override val onboardingInstallMinecraftBusy = "Устанавливаем Minecraft…"
    override val onboardingSkipMinecraft = "Пропустить"
    override val onboardingDoneHint = "Всё готово, можно играть."
    override val onboardingStart = "Начать"
    override val settingsLaunchGroup = "Запуск"
    override val settingsUiGroup = "Интерфейс"
    override val settingsDownloadsGroup = "Скачивания и диагностика"
    override val settingsLauncherUpdateGroup = "Обновление лаунчера"
    override val settingsSystemSubtitle = { ramGb: Int, cores: Int, tier: String ->
        "ОЗУ $ramGb ГБ · $cores ${plural(cores.toLong(), "ядро", "ядра", "ядер")} · $tier"
    }
    // Joins the two bounds with an en dash and keeps the unit exactly as written.
    override val settingsRamAuto = { minMb: Int, maxMb: Int -> "Авто: $minMb–$maxMb MB" }
    override val settingsFullscreen = "Полноэкранный режим"
    override val settingsAutoConnect = "Автоподключение"
    // The address is inserted before the closing period as passed.
    override val settingsAutoConnectHint = { address: String -> "После запуска игра подключится к $address." }
    override val settingsKeepLauncherOpen = "Не закрывать лаунчер"
    override val settingsKeepLauncherOpenHint = "Лаунчер остаётся открытым во время игры."
    override val settingsAutoCloseOnExit = "Закрывать лаунчер после выхода из игры"
    override val settingsBackgroundPrewarm = "Фоновая подготовка"
    override val settingsBackgroundPrewarmHint = "Заранее скачивает и проверяет файлы, чтобы игра запускалась быстрее."
    override val settingsJvmArgs = "Аргументы JVM"
    override val settingsManualJvmArgs = "Свои аргументы"
    override val settingsManualJvmHint = "Для опытных: неверные флаги мешают запуску."
    override val settingsAdditionalJvm = "Дополнительные аргументы"
    // The example flag stays literal so that it can be copied as typed.
    override val settingsAdditionalJvmHint = "Через пробел, например -XX:+UseZGC"
    override val settingsJavaInstallPath = "Папка для Java"
    override val settingsJavaVersionsGroup = "Java и папки"
    // Every Java text takes only the major number. settingsJavaVersionFound also inserts the
    // location string unchanged.
    override val settingsJavaVersionLabel = { major: Int -> "Java $major" }
    override val settingsJavaVersionRequired = "Нужна для игры"
    override val settingsJavaVersionFound = { major: Int, where: String -> "Java $major: $where" }
    override val settingsJavaVersionMissing = { major: Int -> "Java $major не найдена" }
    override val settingsJavaVersionDownload = { major: Int -> "Скачать Java $major" }
    override val settingsJavaVersionBrowse = { major: Int -> "Указать Java $major" }
    override val settingsJavaVersionManualOnly = { major: Int -> "Java $major указывается только вручную" }
    override val settingsJavaVersionNotUsed = { major: Int -> "Java $major не используется" }
    override val settingsMinecraftMeta = "Папка файлов игры"
    override val settingsParallelism = "Потоки скачивания"
    override val settingsBandwidthTitle = "Ограничение скорости"
    override val settingsBandwidthUnlimited = "Без ограничений"
    // Prints the Int with a Russian megabits-per-second unit and does no conversion.
    override val settingsBandwidthLimit = { mbps: Int -> "$mbps Мбит/с" }
    override val settingsOpenLogs = "Открыть папку логов"
    override val settingsUnsavedChanges = "Есть несохранённые изменения"
    override val settingsResetRecommendedRam = "Вернуть рекомендуемую память"
    override val errorPanelTitle = "Ошибка"
    override val errorPanelHideDetails = "Скрыть подробности"
    override val errorPanelShowDetails = "Подробнее"
    override val errorPanelLogsAlsoIn = "Логи также в папке:"
    override val errorPanelCopy = "Скопировать"
    override val errorPanelCopied = "Скопировано"
    override val errorPanelDiagnostics = "Диагностика"
    override val errorPanelDiagnosticsCopied = "Диагностика скопирована"
    override val errorPanelClose = "Закрыть"
    // The percentage is passed in separately. downloadProgressFiles(3, 12, 25) gives "Файлы: 3 из
    // 12 · 25%".
    override val downloadProgressFiles = { done: Int, total: Int, percent: Int -> "Файлы: $done из $total · $percent%" }
    override val downloadCurrentFile = { file: String -> "Файл: $file" }
    // Speed and time left arrive preformatted, so their units and rounding come from the caller.
    override val downloadSpeed = { speed: String -> "Скорость: $speed" }
    override val downloadEta = { eta: String -> "Осталось: $eta" }
    override val downloadActivityLabel = "Загрузки"
    override val downloadActivityShow = "Показать загрузки"
    override val downloadActivityHide = "Скрыть загрузки"
    override val minecraftNotReadyBanner = "Файлы игры ещё не скачаны."
    // The four tier labels run from least to most demanding, as in the English set.
    override val presetTierMinimal = "Минимальный"
    override val presetTierBalanced = "Сбалансированный"
    override val presetTierPerformance = "Производительный"
    override val presetTierMax = "Максимальный"
    override val pickDirectoryJavaInstall = "Папка для установки Java"
    // JAVA_HOME stays in Latin letters because it names the environment variable.
    override val pickDirectoryJavaHome = "Папка Java (JAVA_HOME)"
    override val pickDirectoryMinecraftMeta = "Папка файлов игры"

    // Создание и настройка сборок
    override val createInstanceTitle = "Новая сборка"
    override val createInstanceConfirm = "Создать"
    override val createInstanceNameLabel = "Название"
    override val createInstanceMcLabel = "Версия Minecraft"
    override val createInstanceLoaderLabel = "Загрузчик"
    override val createInstanceLoaderVersionLabel = "Версия загрузчика"
    override val createInstanceLoaderVersionEmpty = "Нет версий для этой версии игры"
    override val createInstanceButton = "Создать сборку"
    override val createInstanceShowSnapshots = "Показывать снапшоты"
    override val createInstanceShowWeeklySnapshots = "Еженедельные снапшоты"
    override val createInstanceStableFabricOnly = "Только стабильный Fabric"
    override val editInstanceTitle = "Настройки сборки"
    override val editInstanceConfirm = "Сохранить"
    override val editInstanceHint = "После смены версии моды может понадобиться переустановить."
    override val editInstanceButton = "Изменить"
    // Headline for the per-pack launch settings dialog. editInstanceHint above warns that mods may
    // need reinstalling after a version change.
    override val instanceLaunchSettingsTitle = "Запуск сборки"
    override val dialogDone = "Готово"

    // Окно Modrinth
    override val modrinthBrowseTitle = "Каталог Modrinth"
    override val modrinthBrowseSearch = "Поиск на Modrinth"
    override val modrinthBrowseSearching = "Ищем…"
    override val modrinthBrowseSortLabel = "Сортировка"
    override val modrinthBrowseCategoryLabel = "Категория"
    override val modrinthBrowseSortRelevance = "По релевантности"
    override val modrinthBrowseSortDownloads = "По скачиваниям"
    override val modrinthBrowseSortUpdated = "По обновлению"
    override val modrinthBrowseLoadMore = "Загрузить ещё"
    override val modrinthBrowsePopularHint = "Популярное для этой версии"
    // modrinthBrowsePrevPage shares the text "Назад" with back but is a separate member.
    override val modrinthBrowsePrevPage = "Назад"
    override val modrinthBrowseNextPage = "Вперёд"
    // Page numbers are inserted as given, with a fixed noun before them, so no plural is needed.
    override val modrinthBrowsePageLabel = { page: Int, pages: Int -> "Страница $page из $pages" }
    // Joins the range with an en dash: modrinthBrowsePageRange(21, 40, 95) gives "21–40 из 95".
    override val modrinthBrowsePageRange = { from: Int, to: Int, total: Int -> "$from–$to из $total" }
    // Places the count after a fixed label and a colon. The count is a String formatted by the
    // caller, so no plural form is chosen here.
    override val modrinthBrowseDownloads = { downloads: String -> "Скачиваний: $downloads" }
    override val modrinthBrowseResultsCount = { shown: Int, total: Int -> "Результаты: $shown из $total" }
    // Game version first, loader second, with the middle dot separator.
    override val modrinthBrowseContext = { gameVersion: String, loader: String -> "Minecraft $gameVersion · $loader" }
    override val modrinthBrowseViewGrid = "Плитка"
    override val modrinthBrowseViewList = "Список"
    // The neuter "Установлено" differs from the feminine forms used for packs and versions, which
    // is why it is its own member.
    override val modrinthInstalledLabel = "Установлено"
    override val addContent = "Добавить"
    override val pickVersion = "Выбрать версию"

    // Выбор версии
    override val versionPickerTitle = { title: String -> "Версии «$title»" }
    // The loading text ends with the ellipsis character, and the empty text is a full sentence
    // with a period.
    override val versionPickerLoading = "Загружаем версии…"
    override val versionPickerEmpty = "Подходящих версий нет."
    // The feminine badge agrees with the word for a version.
    override val versionPickerInstalledBadge = "Установлена"

    // Локальный каталог
    override val catalogLoading = "Загружаем каталог…"
}
