/*
 * Builds and holds the app-wide services, creating most of them lazily on first read and wiring
 * each concrete data-service implementation to callbacks that lead back into the shared account
 * service and HTTP client. Subclasses supply the players, configs and app info through the
 * abstract getters. A lazy service reads those getters once, at its own first access, while the
 * pass-through properties call them on every read. Many services reach into
 * authenticationDataService, so touching one repository can set off a chain of initializations.
 * reset and logout first end the account session and then run clearUserData, which wipes per-user
 * state across the services and restores the night mode afterwards.
 */
package app.injector

import android.app.Application
import android.content.Context
import android.os.Build
import app.account3.AccountDataKey
import app.account3.getAccountValue
import app.auth2.AuthenticationConfig
import app.auth2.AuthenticationDataServiceImpl
import app.account2.AuthenticationDataServiceImpl as AuthenticationRepository
import app.account2.AppConfigSource
import app.account2.EpgCache
import app.account2.Gen8StreamDataService
import app.account2.NotificationHolder
import app.account2.PrivacyRepository
import app.account2.ServiceAccessDataService
import app.account.auth.SessionStore
import app.account.resolver.AccountTypeResolver
import app.ads.AdLoaderCallback
import app.ads.AdLoaderConfig
import app.ads.AdsReplayApi
import app.ads.ReplayAdManager
import app.analytics.ErrorManager
import app.cast.SerializedIdentityHolder
import app.config.DaltevelRpvrRecordDataServiceConfig
import app.config2.ConfigDataServiceImpl
import app.config2.ConfigDataServiceOptions
import app.device.space.DeviceSpaceProvider
import app.download.DownloadRepository
import app.download.DownloadRestrictions
import app.drm.DrmChecker
import app.epg.service.LiveChannelsDataServiceImpl
import app.epg.service.LiveDataServiceConfig
import app.epg.service.LiveEpgDataServiceImpl
import app.epg.service.LiveSessionDataServiceImpl
import app.faq.FaqRepository
import app.features.FeatureConfig
import app.gaia.gen8.GaiaGen8ContentDataServiceImpl
import app.gaia.gen8.GaiaGen8DataServiceConfig
import app.gaia.gen8.GaiaGen8SearchDataServiceImpl
import app.gaia.gen8.GaiaGen8TransactionDataServiceImpl
import app.network.cookie.DrmDataServiceImpl
import app.network.cookie.DrmFactoryCallback
import app.offline.license.DownloadConfig
import app.offline.license.DownloadProvider
import app.offline.license.DownloadStorageMonitor
import app.offline.license.ExoMediaLicenseConfig
import app.offline.license.MediaContentConverter
import app.offline.license.MediaDownloadServiceImpl
import app.offline.license.MediaLicenseDataServiceImpl
import app.activityhelper.MediaContentJson
import ui.ColorUtil
import app.parc.callback.TviOptionService
import app.parc.config.TviDataServiceConfig
import app.parc.config.TviDataServiceImpl
import app.player2.Gen8MediaSourceFactoryCallback
import app.player2.PlaybackEventReporter
import app.player2.WidevineDrmCallback
import app.playback2.PlaybackReporter
import app.repository2.ContentRepository
import app.repository2.MenuRepository
import app.repository2.SearchRepository
import app.repository2.StoreRepository
import app.repository2.SubscriptionRepository
import app.repository3.ChannelRepository
import app.repository3.PlayerListener
import app.repository3.ProgramRepository
import app.repository3.SessionRepository as LiveDataServiceCallback
import app.services.core.EventReporterProvider
import app.settings.AppInfo
import app.settings.Gen8CacheProvider
import app.settings.Gen8SettingsProvider
import app.settings.NetworkMonitor
import alert.notification.ReminderAlertHandler
import app.playback2.AudienceReportType
import broker.dataservice.DataServiceCallback
import broker.dataservice.KafkaBrokerDataServiceConfig
import broker.dataservice.KafkaBrokerDataServiceImpl
import com.dalrera.android.tv.gen8.dataservice.impl.GaiaGen8AnimationDataServiceImpl
import com.dalrera.android.tv.v2.model.MediaContent
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.service.MediaDownloadService
import config.SingletonProvider
import config.api.ReportObserver
import dataservice.GaiaGen8StoreDataServiceImpl
import dataservice.ReminderDataService
import device.dataservice.AsgardDeviceDataServiceConfig
import device.dataservice.AsgardDeviceDataServiceImpl
import device2.DeviceRepository
import device2.SessionRepository as DeviceSessionCallback
import faq.dataservice.FaqDataServiceConfig
import faq.dataservice.FaqDataServiceImpl
import app.executor.TaskExecutors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drm2.LicenseManager
import npvr.dataservice.DaltevelNpvrRecordDataServiceConfig
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import player.exo.ExoMediaPlayer
import player.exo.PlaybackConfig.PlayerController
import privacy.repository.ConsentRepository
import privacy.repository.ServiceLineSource
import radio.data.daltevel.DaltevelRadioDataServiceConfig
import radio.data.daltevel.DaltevelRadioDataServiceImpl
import radio2.RadioManager
import reminder.config.ReminderDataServiceConfig
import reminder.config.ReminderDataServiceImpl
import remotecontrol.RemoteControlStore
import upvr.UpvrRecordFactory
import upvr.UpvrRecordFactoryConfig
import upvr.UpvrRecordFactoryImpl
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements Gen8Injector; application and appExecutors are the only state held directly and are
 * handed to most of the services built below.
 */
abstract class AbstractGen8Injector(
    private val application: Gen8Application,
    private val appExecutors: TaskExecutors
) : Gen8Injector {

    /**
     * The application, as the callbacks of the data services hand it over.
     */
    val appContext: Context
        get() = application

    /**
     * Kotlin's default lazy is synchronized, so this and every other lazy service is built once,
     * on first read, even when several threads read it at the same time.
     */
    override val errorManager: ErrorManager by lazy { ErrorManager() }

    override val notificationHolder: NotificationHolder by lazy { NotificationHolder() }

    /**
     * Wraps the auth2 implementation in the account2 repository type together with errorManager,
     * so the first read also creates errorManager; getAuthenticationConfig and
     * getAuthenticationClient are called once here.
     */
    override val authenticationDataService: AuthenticationRepository by lazy {
        val authenticationDataService = AuthenticationDataServiceImpl(
            application,
            getAuthenticationConfig(),
            getAuthenticationClient()
        )
        AuthenticationRepository(authenticationDataService, errorManager)
    }

    /**
     * The account service under the name the callbacks use.
     */
    val accountRepository: AuthenticationRepository
        get() = authenticationDataService

    /**
     * Keeps the last login the account service reported.
     */
    protected val loginRepository = LoginRepository()

    /**
     * saveLogin writes the login under the "login" key of the "settings" group; a null login calls
     * removeAll for that group and key instead of storing anything.
     */
    protected inner class LoginRepository {
        fun saveLogin(login: String?) {
            val store = SingletonProvider.getService(application)
            if (login == null) store.removeAll("settings", "login") else store.putString("settings", "login", login)
        }
    }

    override val settingsProvider: Gen8SettingsProvider by lazy {
        Gen8SettingsProvider(application, appExecutors)
    }

    override val networkMonitor: NetworkMonitor by lazy {
        NetworkMonitor(application)
    }

    /**
     * The DRM checker is the DrmDataServiceImpl, built with the shared event reporter instance.
     */
    override val drmChecker: DrmChecker by lazy {
        DrmDataServiceImpl(application, EventReporterProvider.getInstance())
    }

    /**
     * Volatile so a write made on one thread is seen by readers on other threads without locking.
     */
    @Volatile
    override var isEncryptEnabled: Boolean = false

    /**
     * Not cached: each read calls the abstract getter, so whether callers get the same instance is
     * up to the subclass.
     */
    override val featureConfig: FeatureConfig
        get() = getRuntimeConfig()

    override val configSource: AppConfigSource
        get() = getAppConfigSource()

    override val appInformation: AppInfo
        get() = getAppInfo()

    override val accountResolver: AccountTypeResolver
        get() = getAccountTypeResolver()

    override val remoteControls: RemoteControlStore
        get() = getRemoteControlStore()

    override val alertHandler: ReminderAlertHandler
        get() = getReminderAlertHandler()

    /**
     * The additional player plays the radios; the main player plays the videos.
     */
    override val radioPlayer: ExoMediaPlayer
        get() = getPlayerAlt()

    override val videoPlayer: ExoMediaPlayer
        get() = getPlayer()

    /**
     * Calls getAppInfo() on every read rather than holding the version.
     */
    override val appVersion: String
        get() = getAppInfo().appVersion

    /**
     * One callback for every catalogue (Gaia) service.
     */
    private val gen8DataServiceCallback by lazy { Gen8DataServiceCallback(this) }

    /**
     * The five catalogue services share one callback, but each calls getGaiaConfig() separately at
     * its own first access.
     */
    override val subscriptionRepository: SubscriptionRepository by lazy {
        GaiaGen8TransactionDataServiceImpl(application, getGaiaConfig(), gen8DataServiceCallback)
    }

    override val searchRepository: SearchRepository by lazy {
        GaiaGen8SearchDataServiceImpl(application, getGaiaConfig(), gen8DataServiceCallback)
    }

    override val menuRepository: MenuRepository by lazy {
        GaiaGen8AnimationDataServiceImpl(application, getGaiaConfig(), gen8DataServiceCallback)
    }

    override val storeRepository: StoreRepository by lazy {
        GaiaGen8StoreDataServiceImpl(application, getGaiaConfig(), gen8DataServiceCallback)
    }

    override val contentRepository: ContentRepository by lazy {
        GaiaGen8ContentDataServiceImpl(application, getGaiaConfig(), gen8DataServiceCallback)
    }

    /**
     * Built on contentRepository, so the first read of the cache provider also initializes the
     * content service.
     */
    override val cacheProvider: Gen8CacheProvider by lazy {
        Gen8CacheProvider(contentRepository)
    }

    /**
     * The npvr callback and config fill the first half of the factory config and the rpvr callback
     * and config fill the second; both record callbacks receive this injector.
     */
    override val upvrRecordFactory: UpvrRecordFactory by lazy {
        val rpvrCallback = RpvrCallbackImpl(this)
        val upvrCallback = UpvrRecordCallback(this)
        val config = UpvrRecordFactoryConfig(
            true,
            upvrCallback,
            getDaltevelNpvrConfig(),
            true,
            rpvrCallback,
            getDaltevelRpvrConfig()
        )
        UpvrRecordFactoryImpl(application.applicationContext, config)
    }

    /**
     * A plain field, built with the injector itself; its methods read authenticationDataService
     * only when called, so building this object does not create the account service. The channel,
     * EPG and live-session services share it.
     */
    private val liveDataServiceCallback = object : LiveDataServiceCallback {
        override fun getReportObserver(): ReportObserver = EventReporterProvider.getInstance()

        override fun getHttpClient(withCache: Boolean) = this@AbstractGen8Injector.getHttpClient(withCache)

        // A user counts as authenticated only when the token is neither null nor blank.
        override suspend fun isSessionValid(): Boolean {
            val login = authenticationDataService.getToken()
            return !login.isNullOrBlank()
        }

        // A missing active-account token becomes an empty string rather than null.
        override suspend fun getSessionToken() = authenticationDataService.fetchActiveAccountToken() ?: ""

        override suspend fun refreshSession() {
            authenticationDataService.syncUserRights(true)
        }

        override fun isLoggedIn(): Boolean {
            // Logged in means the observed user state currently holds a non-null value; it reads
            // the current value without suspending.
            return authenticationDataService.observeUserState().value != null
        }

        override suspend fun getProfileId() = authenticationDataService.getCurrentUser()?.id ?: ""

        // The account id comes from the AscId entry of the account data; missing account data or a
        // missing entry gives "".
        override suspend fun getAccountId(): String {
            val accountData = authenticationDataService.getAccountData()
            return accountData?.getAccountValue(AccountDataKey.AscId) ?: ""
        }

        override suspend fun getToken() = authenticationDataService.getToken()

        override suspend fun logout() = authenticationDataService.disconnect()

        override suspend fun getDeviceId(): String? = authenticationDataService.getAccountData()?.getAccountValue(AccountDataKey.AscId)

        override fun isAnonymous(): Boolean = isLoggedIn()
    }

    /**
     * The channel and EPG services share the live callback, and each calls getLiveDataConfig() at
     * its own first access.
     */
    override val channelRepository: ChannelRepository by lazy {
        LiveChannelsDataServiceImpl(application, getLiveDataConfig(), liveDataServiceCallback)
    }

    override val programRepository: ProgramRepository by lazy {
        LiveEpgDataServiceImpl(application, getLiveDataConfig(), liveDataServiceCallback)
    }

    /**
     * The EPG cache wraps programRepository, so its first read also creates the EPG service.
     */
    override val epgCache: EpgCache by lazy {
        EpgCache(programRepository)
    }

    /**
     * Open, so a subclass may replace the live-session service that the player controller works
     * with.
     */
    open val liveSessionDataService: PlayerListener by lazy {
        LiveSessionDataServiceImpl(getLiveDataConfig(), liveDataServiceCallback)
    }

    /**
     * The first read also initializes channelRepository and adsReplayApi, and reads the runtime
     * config once.
     */
    override val streamDataService: Gen8StreamDataService by lazy {
        Gen8StreamDataService(channelRepository, adsReplayApi, getRuntimeConfig())
    }

    /**
     * The radio data service is created inside RadioManager and is reachable only through it.
     */
    override val radioManager: RadioManager by lazy {
        RadioManager(DaltevelRadioDataServiceImpl(application, getDaltevelRadioConfig(), SecondDataCallbackAdapter(this)))
    }

    override val tviOptionService: TviOptionService by lazy {
        TviDataServiceImpl(getTviConfig(), TviDataServiceCallback(this))
    }

    override val faqRepository: FaqRepository by lazy {
        FaqDataServiceImpl(application, getFaqConfig(), FirstDataCallbackAdapter(this))
    }

    /**
     * The reminder service gets a new SimpleSessionCallback and its own getReminderAlertHandler()
     * call, made apart from the alertHandler property.
     */
    override val reminderDataService: ReminderDataService by lazy {
        ReminderDataServiceImpl(application.applicationContext, getReminderConfig(), SimpleSessionCallback(), getReminderAlertHandler())
    }

    /**
     * Logged-in here is the same non-blank-token test as isSessionValid above; getOkHttpClient
     * ignores its flag and returns the client without cache.
     */
    private val deviceDataServiceCallback = object : DeviceSessionCallback {
        override suspend fun isLoggedIn(): Boolean = !authenticationDataService.getToken().isNullOrBlank()

        override suspend fun getAccessToken(): String = authenticationDataService.fetchActiveAccountToken() ?: ""

        override fun getOkHttpClient(shouldCheckAuthentication: Boolean) = getHttpClient(false)

        override fun getReportObserver(): ReportObserver = EventReporterProvider.getInstance()
    }

    override val deviceRepository: DeviceRepository by lazy {
        AsgardDeviceDataServiceImpl(getAsgardDeviceConfig(), deviceDataServiceCallback)
    }

    /**
     * The consent service's callback gives out the injector's HTTP client and the shared event
     * reporter.
     */
    private val consentCallback = object : ServiceLineSource {
        override fun getHttpClient(withCache: Boolean) = this@AbstractGen8Injector.getHttpClient(withCache)

        override val reportObserver: ReportObserver
            get() = EventReporterProvider.getInstance()
    }

    /**
     * Internal and open so a subclass in the module can swap the consent service; clearUserData
     * and serviceAccessDataService both use it.
     */
    internal open val consentDataService: ConsentRepository by lazy {
        ConfigDataServiceImpl(application, getConfigOptions(), consentCallback)
    }

    /**
     * The first read initializes both the account and consent services and calls the resolver and
     * runtime-config getters once each.
     */
    override val serviceAccessDataService: ServiceAccessDataService by lazy {
        ServiceAccessDataService(
            authenticationDataService,
            consentDataService,
            getAccountTypeResolver(),
            getRuntimeConfig(),
            application.restrictedModeProvider
        )
    }

    override val privacyRepository: PrivacyRepository by lazy {
        PrivacyRepository(authenticationDataService, settingsProvider)
    }

    /**
     * Session id and channel id are null and the launch count is 0; only the user agent is live,
     * read from mediaSourceFactoryCallback on each access, which creates that callback the first
     * time.
     */
    private val adLoaderCallback = object : AdLoaderCallback {
        override val analytics: ReportObserver
            get() = EventReporterProvider.getInstance()
        override val sessionId: String?
            get() = null
        override val userAgent: String?
            get() = mediaSourceFactoryCallback.getUserAgent()
        override val channelId: String?
            get() = null
        override val launchCount: Int
            get() = 0
    }

    override val adsReplayApi: AdsReplayApi by lazy {
        ReplayAdManager(application, getAdLoaderConfig(), adLoaderCallback)
    }

    /**
     * The ads manager under the name the player configuration uses.
     */
    protected val trackingHelper: AdsReplayApi
        get() = adsReplayApi

    /**
     * Calls getAuthenticationClient() again, separately from the call made when the account
     * service is built.
     */
    override val serializedIdentityHolder: SerializedIdentityHolder by lazy {
        SerializedIdentityHolder(getAuthenticationClient().getIdentityRepository())
    }

    protected val playbackEventReporter: PlaybackEventReporter by lazy {
        PlaybackEventReporter(errorManager)
    }

    protected val mediaSourceFactoryCallback: Gen8MediaSourceFactoryCallback by lazy {
        // The media-source callback receives the app info and this injector.
        Gen8MediaSourceFactoryCallback(getAppInfo(), this)
    }

    protected val drmFactoryCallback: DrmFactoryCallback by lazy {
        // The first read creates licenseManager; a null Widevine URL is passed as "".
        WidevineDrmCallback(getAppInfo(), licenseManager, getWidevineLicenseUrl() ?: "", settingsProvider)
    }

    /**
     * Starts and stops the live session of session-controlled channels with the playback.
     */
    protected val playerController: PlayerController by lazy {
        LiveSessionPlayerController(this)
    }

    /**
     * The event-broker callback gives "" for the subscriber id and for a missing current user, and
     * builds clients through getHttpClient.
     */
    private val deviceDataServiceCallbackKafka = object : DataServiceCallback {
        override fun createHttpClient(enableCache: Boolean) = getHttpClient(enableCache)

        override suspend fun handleError(
            serviceName: AudienceReportType,
            exception: Exception,
            httpResponseCode: Int?
        ) {
        }

        override suspend fun getApplication(): Application {
            return application
        }

        override suspend fun getUserId(): String = authenticationDataService.getCurrentUser()?.id ?: ""

        override suspend fun getSubscriberId(): String {
            return ""
        }

        override fun flush() {
            // Fire-and-forget on the IO dispatcher: flush() returns before the continue-watching
            // data is actually refreshed.
            CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
                UpdateContinueWatchingState(this@AbstractGen8Injector).invokeSuspend()
            }
        }

        // Suspends the caller until the consent lookup finishes on the IO dispatcher.
        override suspend fun getAudienceGroups(): List<String> {
            return withContext(Dispatchers.IO) {
                GetConsentsState(this@AbstractGen8Injector).invokeSuspend()
            }
        }
    }

    /**
     * The audience reporter (event broker) of the player.
     */
    protected val liveSessionController: PlaybackReporter by lazy {
        // The first read calls getDataServiceConfig() and creates a new authentication callback
        // bound to this injector.
        KafkaBrokerDataServiceImpl(getDataServiceConfig(), KafkaBrokerAuthentCallbackImpl(this), deviceDataServiceCallbackKafka)
    }

    /**
     * Built from the tablet check, the user agent, the Widevine URL (or "" when null) and the
     * device id and model; getAppInfo() is called twice here.
     */
    override val licenseManager: LicenseManager by lazy {
        val licenseConfig = ExoMediaLicenseConfig(
            ColorUtil.isTablet(application),
            mediaSourceFactoryCallback.getUserAgent(),
            getWidevineLicenseUrl() ?: "",
            getAppInfo().deviceId,
            getAppInfo().deviceModel
        )
        MediaLicenseDataServiceImpl(application, licenseConfig, ConfigProviderAdapter(this), appExecutors)
    }

    /**
     * One download service shared by downloadRepository and deviceSpaceProvider. Its provider
     * returns drmFactoryCallback on each read, and its converter passes MediaContent to and from
     * JSON through MediaContentJson.
     */
    private val mediaDownloaderInstance: MediaDownloadServiceImpl by lazy {
        val downloadSettings = DownloadConfig().apply {
            userAgent = mediaSourceFactoryCallback.getUserAgent()
            downloadConstraints = DownloadRestrictions(true)
        }
        val mediaDataService = object : DownloadProvider() {
            override val dataSourceFactory: DrmFactoryCallback
                get() = drmFactoryCallback
            override val mediaContentConverter: MediaContentConverter = object : MediaContentConverter {
                override fun toJson(mediaContent: MediaContent?): String? = MediaContentJson.toJson(mediaContent)

                override fun fromJson(jsonString: String?): MediaContent? = MediaContentJson.fromJson(jsonString)
            }
        }
        MediaDownloadServiceImpl(
            application,
            appExecutors,
            downloadSettings,
            MediaDownloadService::class.java,
            mediaDataService
        )
    }

    /**
     * Not a separate service: it returns the single lazy download instance above, creating it on
     * first read.
     */
    override val downloadRepository: DownloadRepository
        get() = mediaDownloaderInstance

    /**
     * The storage monitor watches the same download instance, so reading either property creates
     * it for both.
     */
    override val deviceSpaceProvider: DeviceSpaceProvider by lazy {
        DownloadStorageMonitor(mediaDownloaderInstance)
    }

    /**
     * Starts true. isOnline reports this flag and setLoggingEnabled() is the only writer.
     */
    private val initialized = AtomicBoolean(true)

    /**
     * Runs in order and suspends for each step: optional rights sync, then a forced channel
     * refresh, then a forced EPG refresh; an exception stops the later steps.
     */
    override suspend fun refreshAuthent(refreshAuthentData: Boolean) {
        if (refreshAuthentData) {
            authenticationDataService.syncUserRights(true)
        }
        channelRepository.updateChannels(true)
        programRepository.updateEpg(true)
    }

    override val isOnline: Boolean
        get() {
            return initialized.get()
        }

    override fun setLoggingEnabled(enabled: Boolean) {
        initialized.set(enabled)
    }

    /**
     * HTTP clients are built by AppInfo; createClient below gives the same result under another
     * name.
     */
    override fun getHttpClient(enableCache: Boolean) = getAppInfo().createHttpClient(enableCache)

    /**
     * The HTTP client of the data services, with or without cache.
     */
    override fun createClient(withCache: Boolean): OkHttpClient = getHttpClient(withCache)

    /**
     * NonCancellable lets the disconnect and the full clearing finish even if the caller is
     * cancelled partway through.
     */
    override suspend fun reset() {
        withContext(NonCancellable) {
            authenticationDataService.disconnect()
            clearUserData()
        }
    }

    /**
     * Unlike reset, this runs in the caller's context, so cancelling the caller can stop it
     * between steps.
     */
    override suspend fun logout(keepCredentials: Boolean, resetDeveloperMode: Boolean) {
        // The app config source is reset before the account logout, and only when asked.
        if (resetDeveloperMode) {
            getAppConfigSource().reset()
        }
        authenticationDataService.logout(keepCredentials, true)
        clearUserData()
    }

    /**
     * Each step reads a lazy property, so clearing first creates any service not yet built. An
     * exception in any step before the try propagates and skips the rest, night-mode restore
     * included.
     */
    private suspend fun clearUserData() {
        upvrRecordFactory.reset()
        channelRepository.clearFavorites(true)
        epgCache.clear()
        cacheProvider.clearCaches()
        consentDataService.reset()
        deviceRepository.unregister()
        reminderDataService.reset()
        subscriptionRepository.clearSubscriptions()
        searchRepository.clearHistory()
        menuRepository.clearCache()
        storeRepository.clearStores()
        // On conserve le mode nuit malgré la réinitialisation des réglages
        val store = SingletonProvider.getService(application)
        // The night mode is read before resetSettings and written back after it. For example, a
        // stored MODE_NIGHT_NO survives the reset; with nothing stored, MODE_NIGHT_YES is written.
        val nightMode = store.getInt("settings", "night_mode", androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES)
        settingsProvider.resetSettings()
        store.putInt("settings", "night_mode", nightMode)
        // On TV devices there are no downloads. Otherwise the Wi-Fi-only constraint is restored
        // before downloads are deleted on the IO dispatcher. Any exception is caught and dropped.
        try {
            downloadRepository.updateRestrictions(DownloadRestrictions(true))
            withContext(Dispatchers.IO) {
                ResetInvokeCoroutine(downloadRepository)()
            }
        } catch (e: Exception) {
            LOGGER.warn("downloads not cleared", e)
        }
    }

    /**
     * Read on each videoPlayer access; radioPlayer reads getPlayerAlt() the same way.
     */
    abstract fun getPlayer(): ExoMediaPlayer

    abstract fun getPlayerAlt(): ExoMediaPlayer

    /**
     * The account SDK's link to the application (identity, HTTP client, reports, login).
     */
    abstract fun getAuthenticationClient(): SessionStore

    abstract fun getAuthenticationConfig(): AuthenticationConfig

    abstract fun getDataServiceConfig(): KafkaBrokerDataServiceConfig

    abstract fun getAccountTypeResolver(): AccountTypeResolver

    abstract fun getAccountTypeLabel(): String

    abstract fun getReminderAlertHandler(): ReminderAlertHandler

    abstract fun getReminderConfig(): ReminderDataServiceConfig

    /**
     * Called often: by appVersion on each read, by getHttpClient on each client, and by the
     * license, DRM and media-source services when they are built.
     */
    abstract fun getAppInfo(): AppInfo

    abstract fun getRemoteControlStore(): RemoteControlStore

    abstract fun getRuntimeConfig(): FeatureConfig

    abstract fun getFaqConfig(): FaqDataServiceConfig

    abstract fun getAdLoaderConfig(): AdLoaderConfig

    abstract fun getAppConfigSource(): AppConfigSource

    protected abstract fun getConfigOptions(): ConfigDataServiceOptions

    protected abstract fun getAsgardDeviceConfig(): AsgardDeviceDataServiceConfig

    /**
     * Called once by each of the three live services when it is first built.
     */
    protected abstract fun getLiveDataConfig(): LiveDataServiceConfig

    protected abstract fun getPhase2Url(): String

    /**
     * A null result is replaced by "" where the DRM callback and license config use it.
     */
    protected abstract fun getWidevineLicenseUrl(): String?

    protected abstract fun getTviConfig(): TviDataServiceConfig

    protected abstract fun getDaltevelRadioConfig(): DaltevelRadioDataServiceConfig

    protected abstract fun getGaiaConfig(): GaiaGen8DataServiceConfig

    protected abstract fun getDaltevelNpvrConfig(): DaltevelNpvrRecordDataServiceConfig

    protected abstract fun getDaltevelRpvrConfig(): DaltevelRpvrRecordDataServiceConfig

    companion object {
        /**
         * Used in the shown code only to warn when clearing downloads fails.
         */
        private val LOGGER = LoggerFactory.getLogger(AbstractGen8Injector::class.java)
    }
}

/**
 * The application the injector serves, as the data service callbacks hand it over.
 */
internal fun getApplication(injector: AbstractGen8Injector): Context = injector.appContext
