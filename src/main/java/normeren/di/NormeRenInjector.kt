/*
 * Builds the objects that the base injector asks for, and hands each one out through an overridden
 * getter or a public accessor. All but one of the fields are `by lazy`, so each is built on first
 * request and then cached; `tvPlatform` is built when the injector is constructed. Most
 * configurations are built from `settings` (service URLs, base URL and device fields) plus the
 * fixed "gen8"/"android" identifiers, so the first lazy value touched also creates `settings`.
 * Both players share one `mediaAnalytics`, `sessionInfo` and `valnoraCallback`. The runtime
 * config's `isValnora` flag picks which player class each lazy field builds.
 */
package normeren.di

import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.account3.AccountDataKey
import app.account2.AppConfigSource
import app.ads.AdLoaderConfig
import alert.notification.ReminderAlertHandler
import app.settings.AppInfo
import app.auth2.AuthenticationConfig
import broker.dataservice.KafkaBrokerDataServiceConfig
import authentication.CasAuthConfig
import app.deeplink2.ChannelItem
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.normeren.R
import app.ui3.AppRunBlocking
import app.config2.ConfigDataServiceOptions
import developermode2.NormeRenDeveloperModeDataServiceImpl
import device.dataservice.AsgardDeviceDataServiceConfig
import app.executor.TaskExecutors
import faq.dataservice.FaqDataServiceConfig
import app.features.FeatureConfig
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.injector.AbstractGen8Injector
import app.injector.PrivacyDataServiceCallback
import app.epg.service.LiveDataServiceConfig
import player.exo.ExoMediaPlayer
import app.crypto.NetworkInfoHelper
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.player2.PlayerConfiguration
import radio.data.daltevel.DaltevelRadioDataServiceConfig
import registry.PlayerConfigurationRegistry
import reminder.config.ReminderDataServiceConfig
import remotecontrol.RemoteControlStore
import app.services.core.EventReporterProvider
import reporter.ReporterHolder
import config.api.IdentityRepository
import config.api.ReportObserver
import app.account.resolver.AccountTypeResolver
import app.account.resolver.AccountTypeResolverImpl
import app.config.DaltevelRpvrRecordDataServiceConfig
import app.account.auth.SessionStore
import stb.remotecontrol.StbRemoteControlConnection
import app.strings2.StringTable
import app.parc.config.TviDataServiceConfig
import gartefen.ValnoraCallback
import gartefen.ValnoraConfig
import gartefen.ValnoraExoPlayerAdapter

/**
 * Classe d'injection des dépendances de l'application
 */
class NormeRenInjector(
    private val application: Gen8Application,
    mAppExecutors: TaskExecutors,
    private val gen8RuntimeConfig: FeatureConfig
) : AbstractGen8Injector(application, mAppExecutors) {

    /**
     * Built on first access from the application context. Nearly every other lazy value here reads
     * its `baseUrl` or `serviceUrl(...)` while being built.
     */
    private val settings: AppInfo by lazy { AppInfo(application) }

    private val accountConfig: AuthenticationConfig by lazy {
        // The positional arguments are the base URL, "gen8", "android" and three service URLs. The
        // single default account type is the same string resource that getAccountTypeLabel
        // returns, so the two stay in step.
        AuthenticationConfig(
            settings.baseUrl,
            "gen8",
            "android",
            settings.serviceUrl("heimdall"),
            settings.serviceUrl("daltevel"),
            settings.serviceUrl("gaia"),
            doGetGen8Profile = true,
            defaultSupportedAccountType = listOf(application.getString(R.string.dalrera_account_sfr_type_red))
        )
    }

    /**
     * Anonymous SessionStore returned by getAuthenticationClient. Its report observer and identity
     * repository come from process-wide singletons, so every caller gets the same instances.
     */
    private val accountBridge: SessionStore by lazy {
        object : SessionStore {

            override fun getReportObserver(): ReportObserver = EventReporterProvider.getInstance()

            /**
             * withCache is ignored, and a client is always created with false.
             */
            override fun getClient(withCache: Boolean) = settings.createHttpClient(false)

            override fun getIdentityRepository(): IdentityRepository = ReporterHolder.getInstance()

            /**
             * The login, including null, is passed unchanged to `loginRepository`.
             */
            override fun setLogin(login: String?) {
                loginRepository.saveLogin(login)
            }

            /**
             * Suspending; the operator code is read from the application's network info and may be
             * null.
             */
            override suspend fun getOperatorCode(): String? {
                return NetworkInfoHelper.getOperatorCode(application)
            }

            /**
             * Returns 2 for every login and account type; neither argument is read.
             */
            override fun getLineCount(login: String, accountType: String?): Int {
                return 2
            }
        }
    }

    /**
     * Gathers the reporter, factory callbacks, controllers and tracking helper into one
     * configuration that both players receive.
     */
    private val mediaAnalytics: PlayerConfiguration by lazy {
        val configuration = PlayerConfiguration(
            playbackEventReporter,
            mediaSourceFactoryCallback,
            drmFactoryCallback,
            playerController,
            liveSessionController,
            trackingHelper
        )
        // Runs inside the lazy initializer, so the configuration is registered once, when the
        // first player is created and before that player receives it.
        PlayerConfigurationRegistry.register(configuration)
        configuration
    }

    /**
     * App name is the constant "gen8". The version getter reads `settings` on each access instead
     * of copying it at construction.
     */
    private val sessionInfo: ValnoraConfig by lazy {
        object : ValnoraConfig(StringTable.getKeyedString(8), false) {
            override val appName: String
                get() = "gen8"

            override val appVersion: String
                get() = settings.appVersion
        }.apply {
            // Valnora logging is disabled after construction, regardless of the default set by the
            // constructor.
            loggingEnabled = false
        }
    }

    /**
     * Supplies the user id, stream metadata and error handling that the Valnora adapter reads.
     */
    private val valnoraCallback: ValnoraCallback by lazy {
        object : ValnoraCallback {
            override val userId: String
                get() {
                // Blocks the calling thread until the account data is read or the timeout expires.
                // A null result from the blocking call becomes "" through the elvis operator, and
                // the string resource labels the failure.
                return AppRunBlocking.runBlockingWithTimeOut(
                    application.resources,
                    kpiOnErrorPrefix = application.getString(R.string.gen8_event_core_run_blocking_valnora)
                ) {
                    // A missing account, a missing key map or a missing AscId key each end in ""
                    // instead of null.
                    var block: String? = null
                    val account = accountRepository.getAccountData()
                    if (account != null) {
                        block = account.keyValues?.get(AccountDataKey.AscId)
                    }
                    if (null == block) "" else block
                } ?: ""
                }

            /**
             * Only ChannelItem content has a resource title here; any other content, or none,
             * gives null.
             */
            override fun getResourceTitle(mediaStream: MediaStream): String? {
                val content = mediaStream.mediaContent
                return if (content is ChannelItem) content.title else null
            }

            /**
             * No DRM name is reported for any stream.
             */
            override fun getDrmName(mediaStream: MediaStream): String? {
                return null
            }

            /**
             * Every exception passed in is recorded in Crashlytics.
             */
            override fun reportError(exception: Exception) {
                FirebaseCrashlytics.getInstance().recordException(exception)
            }

            /**
             * Codes that the runtime config marks as ignored return false, so those errors are not
             * reported.
             */
            override fun shouldReportError(mediaPlayerError: MediaPlayerError): Boolean {
                return !gen8RuntimeConfig.isIgnoredError(mediaPlayerError.code)
            }

            /**
             * Unlike getResourceTitle, this uses the title of any content type and is null only
             * when there is no content.
             */
            override fun getStreamTitle(mediaStream: MediaStream): String? {
                val c = mediaStream.mediaContent
                return if (c != null) c.title else null
            }

            /**
             * Converts milliseconds to seconds, for example 5400000 ms gives 5400.0. Content that
             * is not Gen8MediaContent, including null content, gives -1.0 instead of null.
             */
            override fun getDuration(mediaStream: MediaStream): Double? {
                val c = mediaStream.mediaContent
                return if (c is Gen8MediaContent) {
                    c.durationMs / 1000.0
                } else {
                    -1.0
                }
            }

            /**
             * Content id, or null when the stream has no content.
             */
            override fun getContentCode(mediaStream: MediaStream): String? {
                val c = mediaStream.mediaContent
                return if (c != null) c.id else null
            }
        }
    }

    /**
     * The handler is bound to the main looper, so player callbacks are posted on the main thread.
     */
    private val lazyPlayer: ExoMediaPlayer by lazy {
        // The player type is fixed by isValnora on first access. A later change to the flag does
        // not swap the cached player.
        if (gen8RuntimeConfig.isValnora) {
            ValnoraExoPlayerAdapter(application, Handler(Looper.getMainLooper()), mediaAnalytics, sessionInfo, valnoraCallback)
        } else {
            ExoMediaPlayer(application, Handler(Looper.getMainLooper()), mediaAnalytics)
        }
    }

    /**
     * Player supplémentaire
     */
    private val lazyPlayerAlt: ExoMediaPlayer by lazy {
        // This is a separate instance from player but shares mediaAnalytics, sessionInfo and
        // valnoraCallback, so both engines report through the same objects.
        if (gen8RuntimeConfig.isValnora) {
            ValnoraExoPlayerAdapter(application, Handler(Looper.getMainLooper()), mediaAnalytics, sessionInfo, valnoraCallback)
        } else {
            ExoMediaPlayer(application, Handler(Looper.getMainLooper()), mediaAnalytics)
        }
    }

    /**
     * Resolved once and cached, unlike the Widevine URL, which getWidevineLicenseUrl looks up on
     * every call.
     */
    private val lazyPhase2Url: String by lazy { settings.serviceUrl("phase2") }

    /**
     * Radio data service configuration built from the "daltevel" service URL and the base URL.
     */
    private val authConfig: DaltevelRadioDataServiceConfig by lazy {
        DaltevelRadioDataServiceConfig(
            settings.serviceUrl("daltevel"), settings.baseUrl
        )
    }

    /**
     * Not lazy: built when the injector is constructed, from a fixed platform label and false.
     */
    private val tvPlatform: AdLoaderConfig =
        AdLoaderConfig(
            "SFRTV8",
            false
        )

    /**
     * NPVR and RPVR configurations take the same four arguments but are separate types and
     * separate instances.
     */
    private val playerSettings: DaltevelNpvrRecordDataServiceConfig by lazy {
        DaltevelNpvrRecordDataServiceConfig(
            "gen8",
            "android",
            settings.serviceUrl("daltevel"),
            settings.baseUrl
        )
    }

    private val pushConfig: DaltevelRpvrRecordDataServiceConfig by lazy {
        DaltevelRpvrRecordDataServiceConfig(
            "gen8",
            "android",
            settings.serviceUrl("daltevel"),
            settings.baseUrl
        )
    }

    /**
     * Binds using this action string. It is returned from getRemoteControlStore, so the connection
     * type serves as the RemoteControlStore.
     */
    private val remoteControl: StbRemoteControlConnection by lazy {
        StbRemoteControlConnection(
            application,
            "com.welvelia.android.gen8.red.app.remote.BIND_REMOTE_CONTROL_SERVICE"
        )
    }

    /**
     * Uses two Gaia endpoints, the main one and its CDN, together with the device id and client
     * id.
     */
    private val playerConfig: GaiaGen8DataServiceConfig by lazy {
        GaiaGen8DataServiceConfig(
            "gen8",
            "android",
            settings.serviceUrl("gaia"),
            settings.serviceUrl("gaia-cdn"),
            settings.baseUrl,
            settings.deviceId,
            settings.clientId
        )
    }

    /**
     * Device configuration from the "asgard" service URL and the base URL.
     */
    private val accountService: AsgardDeviceDataServiceConfig by lazy {
        AsgardDeviceDataServiceConfig(
            settings.serviceUrl("asgard"),
            settings.baseUrl
        )
    }

    /**
     * A failureDurationValidity of 7200000 ms is 2 hours. The device name passed here is
     * `settings.clientId`, not the device model.
     */
    private val analyticsConfig: LiveDataServiceConfig by lazy {
        LiveDataServiceConfig(
            "gen8", "android",
            settings.serviceUrl("daltevel"),
            settings.serviceUrl("cdn"),
            settings.serviceUrl("asgard"),
            settings.baseUrl,
            true,
            failureDurationValidity = 7200000L,
            deviceId = settings.deviceId,
            deviceName = settings.clientId
        )
    }

    /**
     * Built from the "tvi" and "tvi-otp" URLs plus keyed strings 12 and 13.
     */
    private val eventTracker: TviDataServiceConfig by lazy {
        TviDataServiceConfig(
            settings.serviceUrl("tvi"),
            settings.serviceUrl("tvi-otp"),
            StringTable.getKeyedString(12),
            StringTable.getKeyedString(13)
        )
    }

    /**
     * The unnamed `false` is the fourth positional parameter. The device fields come from
     * `settings` on the first build only.
     */
    private val appSettings: KafkaBrokerDataServiceConfig by lazy {
        KafkaBrokerDataServiceConfig(
            "gen8",
            settings.serviceUrl("broker"),
            settings.baseUrl,
            false,
            // The VOD audience reports carry the played position that the continue-watching list follows.
            vodAudienceEnabled = true,
            deviceId = settings.deviceId,
            deviceOs = settings.osVersion,
            deviceModel = settings.deviceModel,
            isTargetingAndroidTV = false
        )
    }

    /**
     * Three sections, each a header followed by its entries: 3 headers and 5 entries in display
     * order. Each entry's key also appears in the key list passed below, in the same order, so a
     * new entry needs its key added in both places.
     */
    private val helpContent: FaqDataServiceConfig by lazy {
        val data = ArrayList<FaqEntry>()
        data.add(FaqEntry.FaqHeaderEntry(application.getString(R.string.help_default_header_channels_and_broadcast)))
        data.add(FaqEntry.FaqStaticEntry(application.getString(R.string.help_default_entry_service_list), "help_key_service_list"))
        data.add(FaqEntry.FaqStaticEntry(application.getString(R.string.help_default_entry_epg), "help_key_epg"))

        data.add(FaqEntry.FaqHeaderEntry(application.getString(R.string.help_default_header_cast)))
        data.add(FaqEntry.FaqStaticEntry(application.getString(R.string.help_default_entry_cast), "help_key_cast"))

        data.add(FaqEntry.FaqHeaderEntry(application.getString(R.string.help_default_header_write_us)))
        data.add(FaqEntry.FaqStaticEntry(application.getString(R.string.help_default_entry_report_idea), "help_key_report_idea"))
        data.add(FaqEntry.FaqStaticEntry(application.getString(R.string.help_default_entry_report_bug), "help_key_report_bug"))

        // The package name, API "v3", the MOBILE platform, the key list and the entries built
        // above.
        FaqDataServiceConfig(
            application.appPackageName,
            "v3",
            FaqDataServiceConfig.Platform.MOBILE,
            listOf("help_key_service_list", "help_key_epg", "help_key_cast", "help_key_report_idea", "help_key_report_bug"),
            data
        )
    }

    private val lazyConfigOptions: ConfigDataServiceOptions by lazy {
        ConfigDataServiceOptions(
            settings.serviceUrl("config")
        )
    }

    /**
     * AccountTypeResolverImpl is referenced without a constructor call, so it is an object and the
     * lazy value is that singleton.
     */
    private val environment: AccountTypeResolver by lazy { AccountTypeResolverImpl }

    /**
     * Fixed positional values plus keyed strings 10 and 11; exposed only through casAuthConfig.
     */
    private val casAuth: CasAuthConfig by lazy {
        CasAuthConfig(
            1,
            "3.2",
            StringTable.getKeyedString(10),
            StringTable.getKeyedString(11),
            2,
            "normeren"
        )
    }

    /**
     * Developer-mode data service, returned from getAppConfigSource as the AppConfigSource.
     */
    private val notificationManager: NormeRenDeveloperModeDataServiceImpl by lazy {
        NormeRenDeveloperModeDataServiceImpl(application)
    }

    /**
     * The brand colour is resolved once, when the handler is first built. The same instance backs
     * getReminderAlertHandler and alertingRepository.
     */
    private val notificationSettings: ReminderAlertHandler by lazy {
        ReminderAlertHandler(
            application,
            R.drawable.ic_notification,
            ContextCompat.getColor(application, R.color.brand_color),
            R.mipmap.ic_launcher
        )
    }

    /**
     * The scheme and host come from string resources.
     */
    private val lazyReminderConfig: ReminderDataServiceConfig by lazy {
        ReminderDataServiceConfig(
            application.getString(R.string.normeren_scheme),
            application.getString(R.string.normeren_host)
        )
    }

    /**
     * The first call builds the player, and with it the shared player configuration and its
     * registration.
     */
    override fun getPlayer(): ExoMediaPlayer {
        return lazyPlayer
    }

    /**
     * Un moteur supplémentaire de lecture.
     */
    override fun getPlayerAlt(): ExoMediaPlayer {
        return lazyPlayerAlt
    }

    override fun getAuthenticationClient(): SessionStore {
        return accountBridge
    }

    override fun getDataServiceConfig(): KafkaBrokerDataServiceConfig {
        return appSettings
    }

    override fun getAccountTypeResolver(): AccountTypeResolver {
        return environment
    }

    override fun getReminderAlertHandler(): ReminderAlertHandler {
        return notificationSettings
    }

    override fun getReminderConfig(): ReminderDataServiceConfig {
        return lazyReminderConfig
    }

    override fun getAppInfo(): AppInfo {
        return settings
    }

    override fun getRemoteControlStore(): RemoteControlStore {
        return remoteControl
    }

    override fun getRuntimeConfig(): FeatureConfig {
        return gen8RuntimeConfig
    }

    fun casAuthConfig(): CasAuthConfig {
        return casAuth
    }

    /**
     * How the application names itself to the set-top box: its variant and its name.
     */
    class AppConfig(val appVariant: String, val appInternalDevelopmentName: String)

    /**
     * Creates a new AppConfig on each call, filled with the device id and device model.
     */
    fun appConfig(): AppConfig = AppConfig(settings.deviceId, settings.deviceModel)

    /**
     * Alerts of outages are shown by the same handler as the reminders.
     */
    fun alertingRepository(): ReminderAlertHandler = notificationSettings

    /**
     * The privacy SDK reads the token of the active profile through this listener.
     */
    fun privacyListener(): PrivacyDataServiceCallback = PrivacyDataServiceCallback(this)
    /**
     * Reads the same resource that accountConfig uses as its default supported account type.
     */
    override fun getAccountTypeLabel(): String {
        return application.getString(R.string.dalrera_account_sfr_type_red)
    }

    override fun getAuthenticationConfig(): AuthenticationConfig {
        return accountConfig
    }

    /**
     * These protected overrides return cached lazy values, so the base injector gets one shared
     * instance per configuration.
     */
    protected override fun getConfigOptions(): ConfigDataServiceOptions {
        return lazyConfigOptions
    }

    protected override fun getAsgardDeviceConfig(): AsgardDeviceDataServiceConfig {
        return accountService
    }

    protected override fun getLiveDataConfig(): LiveDataServiceConfig {
        return analyticsConfig
    }

    protected override fun getPhase2Url(): String {
        return lazyPhase2Url
    }

    /**
     * The licence server is one of the backend services, under the base URL setting.
     */
    protected override fun getWidevineLicenseUrl(): String? {
        // Looked up on every call instead of being cached.
        return settings.serviceUrl("widevine")
    }

    protected override fun getTviConfig(): TviDataServiceConfig {
        return eventTracker
    }

    override fun getFaqConfig(): FaqDataServiceConfig {
        return helpContent
    }

    override fun getAdLoaderConfig(): AdLoaderConfig {
        return tvPlatform
    }

    override fun getAppConfigSource(): AppConfigSource {
        return notificationManager
    }

    protected override fun getDaltevelRadioConfig(): DaltevelRadioDataServiceConfig {
        return authConfig
    }

    protected override fun getGaiaConfig(): GaiaGen8DataServiceConfig {
        return playerConfig
    }

    protected override fun getDaltevelNpvrConfig(): DaltevelNpvrRecordDataServiceConfig {
        return playerSettings
    }

    protected override fun getDaltevelRpvrConfig(): DaltevelRpvrRecordDataServiceConfig {
        return pushConfig
    }

    companion object {
        private val log: Logger

        /**
         * Runs once, when the companion object is first initialised.
         */
        init {
            log = LoggerFactory.getLogger(NormeRenInjector::class.java)
        }
    }
}
