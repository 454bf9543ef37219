/*
 * Holds the process-wide CoreServices singleton, which Builder.build creates from an SdkConfig.
 * Construction starts a background reopen of the database provider and registers an activity
 * lifecycle tracker on the Application context. Repositories are created lazily on first access
 * and all share that provider's database. When the first activity starts in the main process, the
 * tracker schedules a cache clear and resets the CDN repository. When the last activity stops, it
 * enqueues CoreSfrJobService work for each feature flag that the builder turned on.
 */
package app.core.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import dalrera.account.callback.AccountCallback
import callback.CdnRepository as ApplicationRepository
import dalrera.account.callback.CacheMaintenance
import app.cdn.CdnRepository
import app.core.CacheMaintenanceImpl
import app.core.CdnApplicationRepository
import app.core.CdnDatabaseProvider
import app.core.CdnManager
import app.core.ErrorReporter
import app.lifecycle.ActivityLifecycleTracker
import app.parc.request.ProcessUtils
import com.dalrera.android.services.core.sfr.service.CoreSfrJobService
import config.SdkConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CoreServices private constructor(
    private val dalreraApplicationSettings: SdkConfig,
    private val eventRepository: ReportObserver, private val okHttpClientBuilder: OkHttpClient.Builder?) {

    companion object {

        /**
         * Stands in when no event repository was set; its empty body compiles only because
         * ReportObserver gives defaults for all of its members.
         */
        private class NoOpEventRepository : ReportObserver

        /**
         * Each Builder.build call replaces this reference with a newly constructed instance.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: CoreServices? = null

        @Throws(IllegalStateException::class)
        fun requireInstance(): CoreServices {
            // Returns the instance stored by the most recent initialize; before any build it
            // throws.
            return instance ?: instance ?: throw IllegalStateException("Acme Core Telco not initialized")
        }

        @UiThread
        fun newBuilder() = Builder()

        /**
         * Called only from Builder.build after the settings null check, so the !! below cannot
         * fail. The flags are copied in also after the constructor and init have run; the tracker
         * reads them only later, when activities stop.
         */
        private fun initialize(builder: Builder) {

            val dalreraApplicationSettings = builder.getDalreraApplicationSettings()!!
            val eventRepository = builder.getEventRepository() ?: NoOpEventRepository()
            val okHttpClientBuilder = builder.getOkHttpClientBuilder()

            instance =
                CoreServices(dalreraApplicationSettings, eventRepository, okHttpClientBuilder)
                    .also {
                    it.applicationEnabled = builder.isApplicationEnabled()
                    it.splashEnabled = builder.isSplashEnabled()
                    it.moreInfoEnabled = builder.isMoreInfoEnabled()
                }
        }

    }



    /**
     * Only the SdkConfig is required; the three feature flags default to false and can only be
     * switched on. build stores the singleton instead of returning it.
     */
    class Builder {
        private var dalreraApplicationSettings: SdkConfig? = null
        private var okHttpClientBuilder: OkHttpClient.Builder? = null
        private var eventRepository: ReportObserver? = null

        private var splashEnabled = false
        private var applicationEnabled = false
        private var moreInfoEnabled = false

        fun setDalreraApplicationSettings(dalreraApplicationSettings: SdkConfig): Builder {
            this.dalreraApplicationSettings = dalreraApplicationSettings
            return this
        }

        /**
         * Throws IllegalStateException when the settings are missing; otherwise a new CoreServices
         * is created and stored.
         */
        fun build() {
            if (dalreraApplicationSettings == null) {
                throw IllegalStateException("DalreraApplicationSettings should be set")
            }

            initialize(this)
        }

        fun enableApplication() : Builder {
            this.applicationEnabled = true
            return this
        }

        fun enableSplash() : Builder {
            this.splashEnabled = true
            return this
        }

        fun enableMoreInfo() : Builder {
            this.moreInfoEnabled = true
            return this
        }

        fun setEventRepository(eventRepository: ReportObserver): Builder {
            this.eventRepository = eventRepository
            return this
        }

        fun getDalreraApplicationSettings(): SdkConfig? {
            return dalreraApplicationSettings
        }

        fun isApplicationEnabled() : Boolean {
            return applicationEnabled
        }

        fun isSplashEnabled() : Boolean {
            return splashEnabled
        }

        fun isMoreInfoEnabled() : Boolean {
            return moreInfoEnabled
        }

        fun getEventRepository(): ReportObserver? {
            return eventRepository
        }

        fun getOkHttpClientBuilder(): OkHttpClient.Builder? {
            return okHttpClientBuilder
        }

        /**
         * Null is accepted and passed on unchanged to the CdnRepository constructor.
         */
        fun setOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder?): Builder {
            this.okHttpClientBuilder = okHttpClientBuilder
            return this
        }




    }

    /**
     * Initialized during construction, before the init block runs; every lazy repository below
     * calls getDatabase on this same provider.
     */
    private val cdnDatabaseRepository = CdnDatabaseProvider(dalreraApplicationSettings, dalreraApplicationSettings.verbose).also {
        it.reopenInBackground()
    }

    private val splashRepositoryLazy = lazy {
        CacheMaintenanceImpl(dalreraApplicationSettings, cdnDatabaseRepository.getDatabase())
    }

    /**
     * Building this also builds the CDN repository through getCdnRepository, as cdnManagerLazy
     * does.
     */
    private val applicationRepositoryLazy = lazy {
        CdnApplicationRepository(dalreraApplicationSettings, cdnDatabaseRepository.getDatabase(), getCdnRepository())
    }

    private val cdnManagerLazy = lazy {
        CdnManager(dalreraApplicationSettings, cdnDatabaseRepository.getDatabase(), getCdnRepository())
    }

    private val cdnRepositoryLazy = lazy {
        CdnRepository(dalreraApplicationSettings, cdnDatabaseRepository.getDatabase(), okHttpClientBuilder, eventRepository)
    }

    /**
     * Backs getDataRepository, which exposes the ErrorReporter as an AccountCallback.
     */
    private val dataLazy = lazy {
        ErrorReporter(dalreraApplicationSettings, eventRepository)
    }

    /**
     * Stay false until initialize copies the builder's values; ActivityTracker reads them when the
     * last activity stops.
     */
    private var applicationEnabled = false
    private var splashEnabled = false
    private var moreInfoEnabled = false


    fun getApplicationRepository() : ApplicationRepository {
        return applicationRepositoryLazy.value
    }

    fun getCdnRepository() : CdnRepository {
        return cdnRepositoryLazy.value
    }

    fun getSplashRepository() : CacheMaintenance {
        return splashRepositoryLazy.value
    }


    fun getDataRepository() : AccountCallback {
        return dataLazy.value
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    fun getEventRepository() : ReportObserver {
        return eventRepository
    }


    /**
     * An inner class, so it reaches this instance's flags and repositories. Each override calls
     * super first, so startedCount already reflects the current start or stop when it is tested.
     */
    private inner class ActivityTracker: ActivityLifecycleTracker() {

        private val logger: Logger = LoggerFactory.getLogger(ActivityTracker::class.java)

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)

            // Fires on the move to one started activity in the main process, for example when the
            // app returns from the background. The cast holds because splashRepositoryLazy always
            // creates a CacheMaintenanceImpl.
            if (startedCount == 1 && ProcessUtils.isMainProcess(activity.applicationContext)) {
                (getSplashRepository() as CacheMaintenanceImpl).scheduleCacheClear()

                getCdnRepository().reset()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)

            // When no activity is started in the main process, one job is enqueued for each
            // enabled flag. With all three flags on, three intents with different actions reach
            // CoreSfrJobService, each using timeoutMs.
            if (startedCount == 0 && ProcessUtils.isMainProcess(activity.applicationContext)) {
                if (splashEnabled) {
                    val context = dalreraApplicationSettings.context

                    val intent = Intent(dalreraApplicationSettings.context, CoreSfrJobService::class.java)
                    intent.action = "com.dalrera.android.services.core.sfr.splash.settings"
                    // Only the splash intent also carries timeoutMs as an extra.
                    intent.putExtra("sjs_bki_jis", dalreraApplicationSettings.timeoutMs)
                    CoreSfrJobService.enqueue(context, intent, dalreraApplicationSettings.timeoutMs)                }

                if (applicationEnabled) {
                    val context = dalreraApplicationSettings.context

                    val intent = Intent(dalreraApplicationSettings.context, CoreSfrJobService::class.java)
                    intent.action = "com.dalrera.android.services.core.sfr.application"
                    CoreSfrJobService.enqueue(context, intent, dalreraApplicationSettings.timeoutMs)
                }

                if (moreInfoEnabled) {
                    val context = dalreraApplicationSettings.context

                    val intent = Intent(dalreraApplicationSettings.context, CoreSfrJobService::class.java)
                    intent.action = "com.dalrera.android.services.core.sfr.more_info.settings"
                    CoreSfrJobService.enqueue(context, intent, dalreraApplicationSettings.timeoutMs)
                }
            }
        }
    }

    /**
     * Runs after all property initializers above. The cast throws ClassCastException if the
     * configured context is not the Application.
     */
    init {
        (dalreraApplicationSettings.context as Application).registerActivityLifecycleCallbacks(ActivityTracker())
    }
}
