/*
 * Acts as the SDK's service locator. One process-wide instance, created by initialize, lazily
 * builds and wires repositories, collectors and API clients from the shared SdkConfig, token
 * provider and callback. Most components are built on first read, and several lazy initializers
 * pull in others and register cross-links, so reading one property can construct a chain of
 * objects. initialize also registers an activity lifecycle tracker and schedules the database open
 * on the disk-IO executor before publishing the instance. requireInstance throws until that has
 * happened. A subclass swaps in a database repository supplied by the caller.
 */
package app.event

import android.app.Application
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import app.config5.VersionChecker
import app.lifecycle2.AppExitTracker
import app.lock2.GroupLockManager
import app.services.core.ServicesCore
import app.sun.remote.SunRepositoryImpl
import app.sun.remote.UseAppClient
import config.SdkConfig
import okhttp3.OkHttpClient

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
open class ServicesRepository protected constructor(
    @get:AnyThread @get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    val settings: SdkConfig,
    @get:AnyThread @get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    val securityToken: ServicesCore.TokenProvider,
    open val okHttpClientBuilder: OkHttpClient.Builder?,
    open val coreCallback: ServicesCore.ServicesCallback,
    private val realtimeEventEnabled: Boolean,
    private val enableUseApp: Boolean,
    /**
     * The default values to configure the [remoteConfig]
     */
    open val remoteConfigDefaults: Map<String, String>?
) {

    @get:AnyThread
    open val versionChecker: VersionChecker by lazy {
        // Reading versionChecker also builds remoteConfig, because remoteConfig's state listener is
        // registered on the new VersionChecker.
        VersionChecker(settings.context).also {
            it.addListener(remoteConfig.stateListener)
        }
    }

    @get:AnyThread
    open val applicationRepository: ApplicationRepository by lazy {
        ApplicationRepository(settings.context)
    }

    /**
     * Receives this locator and the optional defaults. versionChecker's initializer also forces
     * this to be built.
     */
    open val remoteConfig: PollStatusRepository by lazy {
        PollStatusRepository(settings, this, remoteConfigDefaults)
    }

    @get:AnyThread
    open val deviceInfoCollector: DeviceInfoCollector by lazy {
        // Reading this also builds adIdRepository and, through it, sunDatabaseRepository.
        DeviceInfoCollector(settings.context, adIdRepository, coreCallback)
    }

    /**
     * isRealtimeEvent returns the realtimeEventEnabled argument, while isRealtimeEventEnabled
     * returns enableUseApp. Only isRealtimeEvent is passed on, to EventRepositoryImpl.
     */
    open val isRealtimeEvent: Boolean
        get() = realtimeEventEnabled

    open val isRealtimeEventEnabled: Boolean
        get() = enableUseApp

    @get:AnyThread
    open val eventRepository: EventRepositoryImpl by lazy {
        // Forces applicationRepository, osInfo and networkInfoCollector to be built first.
        EventRepositoryImpl(settings, this, applicationRepository, osInfo, networkInfoCollector, coreCallback, isRealtimeEvent)
    }


    @get:AnyThread
    open val adIdRepository: SvodSubscriptionRepository by lazy {
        SvodSubscriptionRepository(settings, sunDatabaseRepository)
    }

    @get:AnyThread
    open val synchronizationRepository: SynchronizationRepository by lazy {
        SynchronizationRepository(settings, sunDatabaseRepository)
    }

    @get:AnyThread
    open val groupLockManager: GroupLockManager by lazy {
        GroupLockManager(settings.context, eventRepository)
    }

    @get:AnyThread
    open val networkInfoCollector: NetworkInfoCollector by lazy {
        NetworkInfoCollector(settings.context, coreCallback)
    }

    @get:AnyThread
    open val osInfo: OsInfo by lazy {
        OsInfo(settings)
    }

    @get:AnyThread
    open val pushTokenRepository: PushTokenRepository by lazy {
        // First access registers this repository with applicationRepository as its push
        // repository.
        PushTokenRepository(settings, sunDatabaseRepository).apply {
            applicationRepository.setPushRepository(this)
        }
    }

    @get:AnyThread
    open val apiRepository: SunRepositoryImpl by lazy {
        // Building the API client triggers deviceInfoCollector, pushTokenRepository,
        // synchronizationRepository and the rest. Afterwards it is attached to
        // synchronizationRepository and set as the push listener, so push changes reach it only
        // once this property has been read.
        SunRepositoryImpl(
            settings,
            this,
            securityToken,
            okHttpClientBuilder,
            deviceInfoCollector,
            applicationRepository,
            osInfo,
            synchronizationRepository,
            pushTokenRepository,
            networkInfoCollector
        ).also {
            synchronizationRepository.attachApi(it)
            pushTokenRepository.setListener(it)
        }
    }

    @get:AnyThread
    open val useAppClient: UseAppClient by lazy {
        // Shares the token provider and client builder with apiRepository but is not linked to the
        // push or synchronization repositories.
        UseAppClient(
            settings,
            securityToken,
            okHttpClientBuilder,
            deviceInfoCollector,
            applicationRepository,
            coreCallback
        )
    }


    /**
     * Open so the preloaded subclass can return the caller's instance instead of constructing one.
     */
    open val sunDatabaseRepository: SunDatabaseRepository by lazy {
        SunDatabaseRepository(settings)
    }

    companion object {
        private var instance: ServicesRepository? = null

        protected fun getInstanceOrNull(): ServicesRepository? {
            return instance
        }

        @JvmStatic
        @AnyThread
        @Synchronized
        fun requireInstance(): ServicesRepository {
            // Throws IllegalStateException when initialize has not yet stored an instance.
            val instance = getInstanceOrNull() ?: getInstanceOrNull()
                ?: throw IllegalStateException("Nimbus Services Repository not initialized")
            return instance
        }

        @AnyThread
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        @Synchronized
        fun initialize(
            settings: SdkConfig,
            securityToken: ServicesCore.TokenProvider,
            okHttpClientBuilder: OkHttpClient.Builder?,
            preloadedSunDatabaseRepository: SunDatabaseRepository?,
            coreCallback: ServicesCore.ServicesCallback,
            realtimeEventEnabled: Boolean,
            enableUseApp: Boolean,
            remoteConfigDefaults: Map<String, String>?
        ) {
            // Once an instance exists, later calls are ignored even if their arguments differ.
            if (getInstanceOrNull() == null) {

                // Build the instance
                val repository =
                    if (preloadedSunDatabaseRepository != null) {
                        PreloadedServicesRepository(
                            settings,
                            securityToken,
                            okHttpClientBuilder,
                            coreCallback,
                            realtimeEventEnabled,
                            enableUseApp,
                            remoteConfigDefaults,
                            preloadedSunDatabaseRepository
                        )
                    } else {
                        ServicesRepository(
                            settings,
                            securityToken,
                            okHttpClientBuilder,
                            coreCallback,
                            realtimeEventEnabled,
                            enableUseApp,
                            remoteConfigDefaults
                        )
                    }

                // The cast throws ClassCastException if the application context is not an
                // Application.
                val app = settings.context.applicationContext as Application
                app.registerActivityLifecycleCallbacks(AppExitTracker(settings, repository))

                // Both the lazy property read and the open run on the executor thread, and
                // setInstance below does not wait for them.
                settings.appExecutors.diskIo().execute {
                    repository.sunDatabaseRepository.open()
                }

                // set the instance
                setInstance(repository)
            }
        }

        protected fun setInstance(value: ServicesRepository) {
            instance = value
        }

    }

    /**
     * Used when the caller already holds a database repository. Every other component is built as
     * in the base class and shares that database.
     */
    class PreloadedServicesRepository(
        settings: SdkConfig,
        securityToken: ServicesCore.TokenProvider,
        okHttpClientBuilder: OkHttpClient.Builder?,
        coreCallback: ServicesCore.ServicesCallback,
        realtimeEventEnabled: Boolean,
        enableUseApp: Boolean,
        remoteConfigDefaults: Map<String, String>?,
        private val preloadedRepository: SunDatabaseRepository
    ) : ServicesRepository(
        settings, securityToken, okHttpClientBuilder, coreCallback, realtimeEventEnabled, enableUseApp, remoteConfigDefaults
    ) {
        /**
         * Replaces the lazy property with a plain getter, so the base class's
         * SunDatabaseRepository initializer is never invoked for this subclass.
         */
        override val sunDatabaseRepository: SunDatabaseRepository
            get() {
                return preloadedRepository
            }
    }

}
