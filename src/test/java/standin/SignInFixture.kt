package standin

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.CasAuthFactory
import app.executor.TaskExecutors
import app.model.RatingPrompt
import app.model.Review
import app.model.TimeWindow
import app.settings.AppInfo
import authentication.CasAuthConfig
import com.dalrera.android.services.common.api.data.Status
import com.welvelia.android.normeren.R
import config.SdkConfig
import config.api.RemoteConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import sdk.account.AccountSdk
import xms.injector.XmsInjector
import xms.injector.XmsInjectorConfig

/**
 * The stand-in backend of the sign-in tests: the sign-in, account-security, user-profile, rights
 * and profiles services, with one RED customer whose password is [PASSWORD]; the app's base-URL
 * setting points at it and the account SDK is built as the application builds it.
 */
class SignInFixture(val app: Application) : AutoCloseable {

    /**
     * Both customers share PASSWORD; the other handlers are all given this same CasHandler rather
     * than their own.
     */
    val cas = CasHandler(mapOf(LOGIN to PASSWORD, OTHER_BRAND to PASSWORD))
    /**
     * Only LOGIN is given security media, one SMS and one email with masked values; OTHER_BRAND
     * has no entry in this map.
     */
    val asc = AscHandler(cas, mapOf(LOGIN to listOf(AscHandler.Media("SMS", "06 ** ** ** 12"), AscHandler.Media("EMAIL", "a***@red.fr"))))
    /**
     * setLines returns the handler, so the calls chain: LOGIN gets an active RED fibre line,
     * OTHER_BRAND an active line of another brand.
     */
    val heimdall = HeimdallHandler(cas)
        .setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER")))
        .setLines(OTHER_BRAND, listOf(HeimdallHandler.LandLine("ACTIVE", "OTHER", offerType = "4P")))
    /**
     * Rights are set for LOGIN only, with start-over and network recording on.
     */
    val rights = DaltevelRightsHandler(cas).setRights(LOGIN, DaltevelRightsHandler.Rights(startover = true, npvr = true))
    val gaia = GaiaProfilesHandler(cas)
    /**
     * start() returns the server, so the fixture holds a running server from construction until
     * close().
     */
    val server = StandInServer(cas, asc, heimdall, rights, gaia).start()

    /**
     * Read from the app's resources and used as the key under which the CAS auth components are
     * registered below.
     */
    val accountType: String = app.getString(R.string.dalrera_account_sfr_type_red)

    init {
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        // The 1500 ms timeout is what the SDK is given for its calls; background work goes to the
        // Direct pool.
        val sdkConfig = SdkConfig.builder()
            .setContext(app)
            .setAppExecutors(Direct)
            .setTimeoutMs(1500)
            .setXmsInjector(XmsInjector(app, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        // The built SDK is not kept in a field; tagging gets NoRemoteConfig, so each configuration
        // lookup yields its default.
        AccountSdk.builder()
            .applicationSettings(sdkConfig)
            .reporting(object : ReportObserver {})
            .tagging(NoRemoteConfig)
            .addAccountType(accountType, CasAuthFactory.createAuthComponents(app, CasAuthConfig(1, "3.2", "app-login", "app-secret", 2, "normeren")))
            .httpClientBuilder(OkHttpClient.Builder())
            .build()
    }

    /** Requests the app sent to [path]. */
    fun calls(path: String) = server.received.count { it.path == path }

    /**
     * The server is closed first, then the property cleared, so a later fixture can point it at
     * its own server.
     */
    override fun close() {
        server.close()
        System.clearProperty(AppInfo.BASE_URL_PROPERTY)
    }

    /** Runs the SDK's background tasks on a plain thread pool. */
    object Direct : TaskExecutors {
        /**
         * One cached pool for the whole run, since Direct is an object: threads are made on demand
         * and reused.
         */
        private val pool = java.util.concurrent.Executors.newCachedThreadPool()
        override val networkExecutor: java.util.concurrent.Executor get() = pool
        /**
         * Network and disk work share the same pool, so neither waits on a separate executor.
         */
        override val diskExecutor: java.util.concurrent.Executor get() = pool
    }

    /** Remote configuration with no value set. */
    object NoRemoteConfig : RemoteConfig {
        /**
         * Each call returns a new LiveData with no value, so an observer never receives anything.
         */
        override fun observeStatus(): LiveData<Status> = MutableLiveData()
        override fun observeErrors(): LiveData<TimeWindow> = MutableLiveData()
        override fun observeUpdates(): LiveData<RatingPrompt> = MutableLiveData()
        override fun addListener(listener: Review) {}
        override fun refresh() {}
        /**
         * Reports itself loaded, so callers do not wait for a load that never comes.
         */
        override fun isLoaded(): Boolean = true
        override fun loadConfigurationValue(key: String, defaultValue: String?): String? = defaultValue
        /**
         * Unlike loadConfigurationValue, this ignores defaultValue and returns a LiveData that
         * stays empty.
         */
        override fun getValue(key: String, defaultValue: String?): LiveData<String> = MutableLiveData()
    }

    companion object {
        /**
         * The same login string as RecordsFixture.LOGIN.
         */
        const val LOGIN = "alice@red.fr"
        const val PASSWORD = "Secret-1"
        const val OTHER_BRAND = "bob@other.fr"
    }
}
