package dalrera.privacy

import app.lock.LockService
import config.SdkConfig
import config.api.RemoteConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import privacy.PrivacyTextSource

/**
 *  Class singleton used to configure privacy services and repository
 */
class PrivacyManager private constructor(
    /**
     * SDK configuration settings
     */
    val settings: SdkConfig,
    /**
     * Privacy Manager configuration settings
     */
    val privacyConfiguration: PrivacyConfiguration,
    val okHttpClient: OkHttpClient,
    /**
     * Privacy data service callback
     */
    val privacyDataServiceCallback: PrivacyTextSource,

    /**
     * Events repository
     */
    val eventRepository: ReportObserver,
    /**
     * Lock display service
     */
    val lockDisplayDataService: LockService,

    /**
     * Remote configuration repository
     */
    val configurationRepository: RemoteConfig,
) {

    /**
     * Creator of [PrivacyManager] instances.
     */
    class PrivacyManagerBuilder {

        /**
         * The application settings.
         */
        private var settings: SdkConfig? = null

        /**
         * The configuration repository.
         */
        private var configurationRepository: RemoteConfig? = null

        /**
         * The singleton instance of the event repository
         */
        private var eventRepository: ReportObserver? = null

        /**
         * The privacy configuration
         */
        private var privacyConfiguration: PrivacyConfiguration? = null


        /**
         * the okhttpclient instance used by the sdk, if any
         */
        private var okHttpClient: OkHttpClient? = null

        /**
         * The privacy data service callback
         */
        private var privacyDataServiceCallback: PrivacyTextSource? = null

        /**
         * The lock display data service
         */
        private var lockDisplayDataService: LockService? = null

        /**
         *  Allows to set the application settings.
         */
        fun applicationSettings(dalreraApplicationSettings: SdkConfig): PrivacyManagerBuilder {
            this.settings = dalreraApplicationSettings
            return this
        }


        /**
         * Sets the remote configuration repository.
         *
         * @param configurationRepository The intance of the remote configuration repository
         * @return the chainable [PrivacyManagerBuilder]
         */
        fun tagging(configurationRepository: RemoteConfig): PrivacyManagerBuilder {
            this.configurationRepository = configurationRepository
            return this
        }

        /**
         * Sets the event repository.
         *
         * @param eventRepository the instance of the event repository
         * @return the chainable [PrivacyManagerBuilder]
         */
        fun reporting(eventRepository: ReportObserver): PrivacyManagerBuilder {
            this.eventRepository = eventRepository
            return this
        }


        /**
         * Required: build() fails without it.
         */
        fun monitoring(lockDisplayDataService: LockService): PrivacyManagerBuilder {
            this.lockDisplayDataService = lockDisplayDataService
            return this
        }

        /**
         * Optional: when it is absent, build() creates a default OkHttpClient.
         */
        fun httpClient(okHttpClient: OkHttpClient): PrivacyManagerBuilder {
            this.okHttpClient = okHttpClient
            return this
        }

        /**
         * Required: build() fails without it.
         */
        fun configuration(privacyConfiguration: PrivacyConfiguration): PrivacyManagerBuilder {
            this.privacyConfiguration = privacyConfiguration
            return this
        }

        /**
         * Required: build() fails without it.
         */
        fun listener(privacyDataServiceCallback: PrivacyTextSource): PrivacyManagerBuilder {
            this.privacyDataServiceCallback = privacyDataServiceCallback
            return this
        }

        /**
         * These accessors are read by initialize when the instance is built. Every one may still
         * be null at this point.
         */
        fun getSettings(): SdkConfig? = settings

        fun getConfigurationRepository(): RemoteConfig? = configurationRepository

        fun getEventRepository(): ReportObserver? = eventRepository

        fun getLockDisplayDataService(): LockService? = lockDisplayDataService

        fun getOkHttpClient(): OkHttpClient? = okHttpClient

        fun getPrivacyConfiguration(): PrivacyConfiguration? = privacyConfiguration

        fun getPrivacyDataServiceCallback(): PrivacyTextSource? = privacyDataServiceCallback

        /**
         *  Builds a new PrivacyManager
         *
         *  @throws IllegalStateException when a required value is missing.
         */
        fun build() = initialize(this)
    }

    /**
     * Companion object for singleton management.
     */
    companion object {

        /**
         *  Single instance holder for the privacy manager instance.
         */
        private var instance: PrivacyManager? = null

        /**
         *  Set [PrivacyManager] new instance.
         */
        private fun setInstance(newInstance: PrivacyManager?) {
            instance = newInstance
        }

        /**
         *  Retrieves the single instance.
         *  @return The instance.
         *  @throws IllegalStateException when the instance is not yet initialized.
         */
        @Throws(IllegalStateException::class)
        fun getInstance() = checkNotNull(instance) {
            "DalreraPrivacy not initialized"
        }

        /**
         *  Creates and stores a new instance using the specified settings and event repository.
         *
         *  @param builder The builder to configure the new instance.
         */
        @Throws(IllegalStateException::class)
        private fun initialize(builder: PrivacyManagerBuilder) {
            // Required values are checked here rather than in the setters, so a missing one fails
            // at build() with its own message. The checks run in argument order, with settings
            // first. Repeated build() calls replace the stored instance.
            setInstance(
                PrivacyManager(
                    settings = checkNotNull(builder.getSettings()) {
                        "DalreraApplicationSettings should be set"
                    },
                    privacyConfiguration = checkNotNull(builder.getPrivacyConfiguration()) {
                        "privacyConfiguration should be set"
                    },
                    okHttpClient = builder.getOkHttpClient()
                        ?: OkHttpClient.Builder().build(),

                    privacyDataServiceCallback = checkNotNull(builder.getPrivacyDataServiceCallback()) {
                        "privacyDataServiceCallback should be set"
                    },
                    eventRepository = checkNotNull(builder.getEventRepository()) {
                        "eventRepository should be set"
                    },
                    lockDisplayDataService = checkNotNull(builder.getLockDisplayDataService()) {
                        "lockDisplayDataService should be set"
                    },
                    configurationRepository = checkNotNull(builder.getConfigurationRepository()) {
                        "configurationRepository should be set"
                    },
                )
            )
        }

        /**
         *  Return a new single instance builder
         */
        fun builder() = PrivacyManagerBuilder()
    }
}
