package app.injector

import app.account2.AppConfigSource
import app.account2.AuthenticationDataServiceImpl
import app.account2.EpgCache
import app.account2.NotificationHolder
import app.account2.PrivacyRepository
import app.account2.ServiceAccessDataService
import app.account2.Gen8StreamDataService
import app.account.resolver.AccountTypeResolver
import app.ads.AdsReplayApi
import app.device.space.DeviceSpaceProvider
import app.download.DownloadRepository
import app.drm.DrmChecker
import app.cast.SerializedIdentityHolder
import app.faq.FaqRepository
import app.features.FeatureConfig
import app.parc.callback.TviOptionService
import app.repository2.ContentRepository
import app.repository2.MenuRepository
import app.repository2.SearchRepository
import app.repository2.StoreRepository
import app.repository2.SubscriptionRepository
import app.repository3.ChannelRepository
import app.repository3.ProgramRepository
import app.settings.Gen8CacheProvider
import app.settings.Gen8SettingsProvider
import app.settings.AppInfo
import app.settings.NetworkMonitor
import alert.notification.ReminderAlertHandler
import app.analytics.ErrorManager
import device2.DeviceRepository
import okhttp3.OkHttpClient
import drm2.LicenseManager
import upvr.UpvrRecordFactory
import dataservice.ReminderDataService
import player.exo.ExoMediaPlayer
import radio2.RadioManager
import remotecontrol.RemoteControlStore

/**
 * Services reached by the callbacks in this package. Rely on each member's declared type, since
 * names and types differ.
 */
interface Gen8Injector {
    val appVersion: String
    val authentStore: SubscriptionRepository
    val searchRepository: SearchRepository
    val accountStore: FeatureConfig
    val sessionStore: DownloadRepository
    val radioManager: RadioManager
    val localizer: SerializedIdentityHolder
    val playerFactory: RemoteControlStore
    val playbackService: ProgramRepository
    val deviceSpaceProvider: DeviceSpaceProvider
    val subscriptionService: Gen8StreamDataService
    val groupDataService: AppConfigSource
    val radioPlayer: ExoMediaPlayer
    val upvrRecordFactory: UpvrRecordFactory
    val notificationService: AccountTypeResolver
    val errorManager: ErrorManager
    val tvBoxStore: ServiceAccessDataService
    val drmService: DrmChecker
    val favoritesStore: AppInfo
    val authApi: NotificationHolder
    val tvChannelRepository: ReminderAlertHandler
    val authenticationDataService: AuthenticationDataServiceImpl
    val accountDataService: EpgCache
    val trackingService: NetworkMonitor
    val remoteConfig: TviOptionService
    /**
     * RpvrCallbackImpl passes its flag straight through, so every caller picks caching per call.
     */
    fun getHttpClient(enableCache: Boolean): OkHttpClient
    val mediaCache: FaqRepository
    val cacheProvider: Gen8CacheProvider
    val crashReporter: ReminderDataService
    val isOnline: Boolean
    val settingsProvider: Gen8SettingsProvider
    val privacyRepository: PrivacyRepository
    val profileStore: DeviceRepository
    val credentialStore: MenuRepository
    /**
     * Same type as radioPlayer. This interface does not say whether both return one instance.
     */
    val videoPlayer: ExoMediaPlayer
    val epgService: StoreRepository
    val secureStore: ContentRepository
    val channelRepository: ChannelRepository
    val downloadManager: LicenseManager
    val parentalControl: AdsReplayApi
    /**
     * Set by the splash screen from the result of the DRM availability probe.
     */
    var isEncryptEnabled: Boolean
    /**
     * Other names the callers use for the services above; each reads the member it names.
     */
    val userRepository: AuthenticationDataServiceImpl get() = authenticationDataService
    val accountSessionManager: AuthenticationDataServiceImpl get() = authenticationDataService
    val animationDataService: MenuRepository get() = credentialStore
    val transactionDataService: SubscriptionRepository get() = authentStore
    val storeDataService: StoreRepository get() = epgService
    val deviceId: String get() = favoritesStore.deviceId
    fun createClient(withCache: Boolean): OkHttpClient = getHttpClient(withCache)
    fun radioPlayer(): ExoMediaPlayer = radioPlayer
    fun radioManager(): RadioManager = radioManager
    fun getDownloadProvider(): DownloadRepository? = sessionStore
    val notificationDataService: NotificationHolder get() = authApi
    /**
     * reset, refreshAuthent and logout suspend and need a coroutine. getHttpClient and
     * setLoggingEnabled do not.
     */
    suspend fun reset()
    suspend fun refreshAuthent(refreshAuthentData: Boolean)
    /**
     * The caller sets both flags independently.
     */
    suspend fun logout(keepCredentials: Boolean, resetDeveloperMode: Boolean)
    fun setLoggingEnabled(enabled: Boolean)
}
