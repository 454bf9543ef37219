/*
 * Declares, as one interface an injector class implements, the services that the callbacks in this
 * package read. Most members are abstract and must be supplied by the implementation. The members
 * with bodies keep no state of their own and forward to other members on each call, so overriding
 * a target member changes every alias that reads it. Besides read-only services, it exposes one
 * writable flag, suspend operations for session handling, and plain functions for HTTP clients and
 * logging.
 */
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
 * Services reached by the callbacks in this package. Each member is named after its declared
 * type.
 */
interface Gen8Injector {
    val appVersion: String
    val subscriptionRepository: SubscriptionRepository
    val searchRepository: SearchRepository
    val featureConfig: FeatureConfig
    val downloadRepository: DownloadRepository
    val radioManager: RadioManager
    val serializedIdentityHolder: SerializedIdentityHolder
    val remoteControls: RemoteControlStore
    val programRepository: ProgramRepository
    val deviceSpaceProvider: DeviceSpaceProvider
    val streamDataService: Gen8StreamDataService
    val configSource: AppConfigSource
    val radioPlayer: ExoMediaPlayer
    val upvrRecordFactory: UpvrRecordFactory
    val accountResolver: AccountTypeResolver
    val errorManager: ErrorManager
    val serviceAccessDataService: ServiceAccessDataService
    val drmChecker: DrmChecker
    val appInformation: AppInfo
    val notificationHolder: NotificationHolder
    val alertHandler: ReminderAlertHandler
    val authenticationDataService: AuthenticationDataServiceImpl
    val epgCache: EpgCache
    val networkMonitor: NetworkMonitor
    val tviOptionService: TviOptionService
    /**
     * createClient passes this flag through unchanged. How a cached client differs from an
     * uncached one is left to the implementation.
     */
    fun getHttpClient(enableCache: Boolean): OkHttpClient
    val faqRepository: FaqRepository
    val cacheProvider: Gen8CacheProvider
    val reminderDataService: ReminderDataService
    val isOnline: Boolean
    val settingsProvider: Gen8SettingsProvider
    val privacyRepository: PrivacyRepository
    val deviceRepository: DeviceRepository
    val menuRepository: MenuRepository
    /**
     * Same type as radioPlayer. This interface does not say whether both return one instance.
     */
    val videoPlayer: ExoMediaPlayer
    val storeRepository: StoreRepository
    val contentRepository: ContentRepository
    val channelRepository: ChannelRepository
    val licenseManager: LicenseManager
    val adsReplayApi: AdsReplayApi
    /**
     * Set by the splash screen from the result of the DRM availability probe.
     */
    var isEncryptEnabled: Boolean
    /**
     * Other names the callers use for the services above; each reads the member it names.
     */
    val userRepository: AuthenticationDataServiceImpl get() = authenticationDataService
    /**
     * userRepository and accountSessionManager both return authenticationDataService, so code
     * using either name works on whatever object that member returns at the time.
     */
    val accountSessionManager: AuthenticationDataServiceImpl get() = authenticationDataService
    val animationDataService: MenuRepository get() = menuRepository
    val transactionDataService: SubscriptionRepository get() = subscriptionRepository
    val storeDataService: StoreRepository get() = storeRepository
    /**
     * This is read through appInformation on every access rather than stored, so it always matches
     * appInformation's current deviceId.
     */
    val deviceId: String get() = appInformation.deviceId
    /**
     * This differs from getHttpClient only in its parameter name, and any override of
     * getHttpClient is used here as well.
     */
    fun createClient(withCache: Boolean): OkHttpClient = getHttpClient(withCache)
    /**
     * Kotlin lets a function and a property share a name. radioPlayer() and radioPlayer resolve to
     * different members, and this body returns the property.
     */
    fun radioPlayer(): ExoMediaPlayer = radioPlayer
    /**
     * This follows the same pattern as radioPlayer(): the function form returns the radioManager
     * property.
     */
    fun radioManager(): RadioManager = radioManager
    /**
     * The return type allows null, but this body returns the non-null downloadRepository, so null
     * can only come from an override.
     */
    fun getDownloadProvider(): DownloadRepository? = downloadRepository
    val notificationDataService: NotificationHolder get() = notificationHolder
    /**
     * reset, refreshAuthent and logout suspend and need a coroutine. getHttpClient and
     * setLoggingEnabled do not.
     */
    suspend fun reset()
    suspend fun refreshAuthent(refreshAuthentData: Boolean)
    suspend fun logout(keepCredentials: Boolean, resetDeveloperMode: Boolean)
    fun setLoggingEnabled(enabled: Boolean)
}
