/*
 * Builds the app's shared objects when the process starts and hands them out through the overrides
 * the base application calls. onCreate creates an executor hub and a runtime config, then the
 * injector from both. It then makes one SdkConfig and one OkHttp builder carrying a user-agent
 * interceptor, and passes them to ServicesCore and AccountSdk. Only the main process goes on to
 * set up the alerting, core services, tools and privacy modules, attach tagging to the runtime
 * config and apply the stored night mode. A secondary process on API 28 calls stopRemoteService
 * instead. Most getters read lateinit fields, so they throw if called before onCreate has assigned
 * them.
 */
package com.welvelia.android.gen8.red

import sdk.account.AccountSdk
import app.alerting2.AlertingManager
import app.alerting.AlertAdapterFactory
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import app.core.services.CoreServices
import app.auth.CasAuthFactory
import com.dalrera.android.services.alerting.ui.DalreraAlertingUi
import com.dalrera.android.services.core.adapter.sfr.SFRAuthorizedHost
import com.dalrera.android.services.tools.DalreraTools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import normeren.di.NormeRenInjector
import okhttp3.OkHttpClient
import webservice.WebServiceFlavor
import app.executor.ExecutorHub
import app.executor.TaskExecutors
import app.features.FeatureConfig
import app.features.RestrictedModeProvider
import app.settings2.ConfigHelper
import app.injector.Gen8Injector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyManager
import runtime.RedRuntimeConfig
import app.services.core.EventReporterProvider
import services.MonitoringProvider
import services.ReportingProvider
import app.services.core.ServicesCore
import services.TaggingProvider
import config.SingletonProvider
import config.SdkConfig
import app.strings2.StringTable
import app.parc.request.AnalyticsHelper
import app.parc.request.ProcessUtils
import app.parc.request.UserAgentInterceptor
import org.slf4j.LoggerFactory
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig

/**
 * Implementing Configuration.Provider lets WorkManager take its configuration from
 * workManagerConfiguration instead of its default.
 */
class NormeRenApplication : Gen8Application(), Configuration.Provider {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(NormeRenApplication::class.java)
    }

    private lateinit var mAppExecutors: TaskExecutors

    /**
     * Both fields are assigned only in onCreate. The getters that read them throw
     * UninitializedPropertyAccessException if they run earlier.
     */
    private lateinit var redRuntimeConfig: RedRuntimeConfig
    private lateinit var mGen8Injector: NormeRenInjector

    /**
     * Built at construction with this application as argument, so unlike the lateinit fields it is
     * already set before onCreate runs.
     */
    private val uiConfig: RestrictedModeProvider = NormeRenUiConfig(this)

    /// Providers
    override val workManagerConfiguration: Configuration
        get() {
        // A new Configuration is built on every read of the property, and WorkManager logs only at
        // ERROR level.
        return Configuration.Builder()
            .setMinimumLoggingLevel(Log.ERROR)
            .build()
    }

    /**
     * Goes through the injector's appConfig, so it needs mGen8Injector to be assigned in onCreate
     * first.
     */
    override fun getAppVariant(): String {
        return this.mGen8Injector.appConfig().appVariant
    }

    override fun getDeviceName(): String {
        return this.mGen8Injector.appConfig().appInternalDevelopmentName
    }

    override fun getSessionManager(): Gen8Injector {
        return this.mGen8Injector
    }

    /**
     * The same RedRuntimeConfig object that onCreate creates and later configures serves as the
     * feature config.
     */
    override fun getFeatureConfig(): FeatureConfig {
        return this.redRuntimeConfig
    }

    override fun getRestrictedModeProvider(): RestrictedModeProvider {
        return this.uiConfig
    }

    /**
     * Order matters: the executors and runtime config must exist before NormeRenInjector, which takes
     * both. sdkConfig and httpClientBuilder must exist before ServicesCore and AccountSdk are
     * built.
     */
    override fun onCreate() {
        // The base class setup runs before any of the objects below are created.
        super.onCreate()

        // App Executors
        val appExecutors = ExecutorHub()
        // This one ExecutorHub instance goes to both the injector and SdkConfig.
        this.mAppExecutors = appExecutors

        // Runtime Config
        this.redRuntimeConfig = RedRuntimeConfig(this)

        // XMS
        val xmsInjector =
            XmsInjector(this, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS))

        // Injector
        this.mGen8Injector = NormeRenInjector(this, appExecutors, redRuntimeConfig)

        // sdk
        val sdkConfig = SdkConfig.builder()
            .setContext(this)
            .setAppExecutors(appExecutors)
            .setTimeoutMs(1500)
            .setXmsInjector(xmsInjector)
            .build()

        // Added only to httpClientBuilder, which ServicesCore and AccountSdk share. The modules
        // in initServices() get fresh ConfigHelper builders without this interceptor.
        val userAgentInterceptor = UserAgentInterceptor(
            this, getString(R.string.normeren_dalrera_services_app_name)
        )

        // The same builder object is passed to ServicesCore and AccountSdk, so anything added to
        // it here reaches both of them.
        val httpClientBuilder = ConfigHelper.configure(OkHttpClient.Builder())
            .addInterceptor(userAgentInterceptor)

        // ApiService
        ServicesCore.newBuilder().setSettings(sdkConfig)
            .setSecurityToken(ConfigProvider())
            .setOkHttpClientBuilder(httpClientBuilder)
            .setCallback(IdentifiedUserProvider())
            .start()

        // Account
        val casAuthConfig = mGen8Injector.casAuthConfig()
        // Registers a single account type, named by a string resource, whose auth components come
        // from the injector's CAS config.
        AccountSdk
            .builder()
            .applicationSettings(sdkConfig)
            .reporting(ReportingProvider.getInstance())
            .tagging(TaggingProvider.getInstance())
            .addAccountType(
                getString(R.string.dalrera_account_sfr_type_red),
                CasAuthFactory.createAuthComponents(this, casAuthConfig)
            )
            .httpClientBuilder(httpClientBuilder)
            .build()
        AccountSdk.getInstance().addListener(accountListener)


        // Modules
        if (ProcessUtils.isMainProcess(this)) {
            // Services
            initServices(sdkConfig, httpClientBuilder)

            // Runtime Config attach
            this.redRuntimeConfig.configure(TaggingProvider.getInstance())

            // Night mode
            this.applyNightMode()
        } else {
            // Secondary process on Android P only
            if (Build.VERSION_CODES.P == Build.VERSION.SDK_INT) {
                // Runs only in a non-main process where SDK_INT equals 28 exactly. Secondary
                // processes on other API levels get only the shared setup above.
                stopRemoteService()
            }
        }

        // Crashlytics
        CoroutineScope(Dispatchers.Main).launch {
            // Launched on the main dispatcher, so the user id is set after onCreate returns rather
            // than during it. This happens in every process.
            FirebaseCrashlytics.getInstance().setUserId(
                AnalyticsHelper.getEncryptedDevice(this@NormeRenApplication)
            )
        }

        // Runs in every process, after the main-process branch.
        EventReporterProvider.getInstance().setEnabled(true)
    }

    /**
     * Called only from the main process, after mGen8Injector exists. The alerting handler and the
     * privacy listener both come from the injector.
     */
    private fun initServices(sdkConfig: SdkConfig, httpClientBuilder: OkHttpClient.Builder) {
        // Outage
        AlertingManager
            .builder()
            .withApplicationSettings(sdkConfig)
            .withAdapterFactory(AlertAdapterFactory())
            .withAlertHandler(mGen8Injector.alertingRepository())
            .withOkHttpClientBuilder(ConfigHelper.configure(OkHttpClient.Builder()))
            .build()

        // Passes the app's scheme and host from resources to the alerting UI's URL interceptor.
        DalreraAlertingUi.newBuilder()
            .hostProvider(SFRAuthorizedHost())
            .urlInterceptor(getString(R.string.normeren_scheme), getString(R.string.normeren_host))
            .build()

        // App Config
        CoreServices.newBuilder()
            .setDalreraApplicationSettings(sdkConfig)
            .setEventRepository(ReportingProvider.getInstance())
            .enableApplication()
            .enableMoreInfo()
            .setOkHttpClientBuilder(ConfigHelper.configure(OkHttpClient.Builder()))
            .build()


        // Tools
        DalreraTools.newBuilder()
            .dalreraApplicationSettings(sdkConfig)
            .enableDebugInspectors()
            .addDatabaseFile(listOf(""))
            .build()


        // Privacy
        val privacyConfiguration = PrivacyConfiguration
            .newBuilder()
            .setWebServiceFlavor(WebServiceFlavor.PROD)
            .setPrivacySource(StringTable.getKeyedString(16))
            .setGelType(PrivacyConfiguration.GelType.USER)
            .setGelDurationForRequestConsents(1440)
            .setGelDurationForStatusConsents(1440)
            .build()

        // Privacy receives a built client from build(), not a builder like the other modules.
        PrivacyManager
            .builder()
            .applicationSettings(sdkConfig)
            .httpClient(ConfigHelper.configure(OkHttpClient.Builder()).build())
            .configuration(privacyConfiguration)
            .tagging(TaggingProvider.getInstance())
            .monitoring(MonitoringProvider.getInstance())
            .reporting(ReportingProvider.getInstance())
            .listener(mGen8Injector.privacyListener())
            .build()
    }

    /**
     * Reads both tokens from StringTable on every call, using key 1 for the access token and key 0
     * for the refresh token.
     */
    internal class ConfigProvider : ServicesCore.TokenProvider {
        override fun getAccessToken(): String {
            return StringTable.getKeyedString(1)
        }

        override fun getRefreshToken(): String {
            return StringTable.getKeyedString(0)
        }
    }

    /**
     * Always reports the user as IDENTIFIED, whatever the account state is.
     */
    internal class IdentifiedUserProvider : ServicesCore.ServicesCallback {

        override fun getUserType(): ServicesCore.UserType {
            return ServicesCore.UserType.IDENTIFIED
        }
    }

    /**
     * Reads the int under section "settings", key "night_mode". When no value is stored it falls
     * back to MODE_NIGHT_YES, so dark mode applies until a value is saved.
     */
    private fun applyNightMode() {
        val preferences = SingletonProvider.getService(this)
        val nightModeMode = preferences.getInt(
            "settings",
            "night_mode",
            AppCompatDelegate.MODE_NIGHT_YES
        )
        // The mode is set as the default for the whole process, so it applies to every AppCompat
        // activity created after this call.
        AppCompatDelegate.setDefaultNightMode(nightModeMode)
    }


    /**
     * These flags are fixed: radio is always off and remote control is always on.
     */
    override fun isRadioEnabled(): Boolean {
        return false
    }

    override fun isRemoteControlEnabled(): Boolean {
        return true
    }
}
