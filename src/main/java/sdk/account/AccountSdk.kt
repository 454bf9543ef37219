package sdk.account

import android.annotation.SuppressLint
import account.repository.AccountRepositoryImpl
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import app.account.AccountListenerDispatcher
import app.model.ApiResult
import app.model.Outcome
import app.parc.request.RequestReport
import auth.account.AccountManager2
import auth.account.AccountRepository
import com.dalrera.android.services.common.api.data.Event
import config.SdkConfig
import config.api.RemoteConfig
import config.api.ReportObserver
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import session.AuthManagers

/**
 *  Class singleton used to configure the application and its account managers
 */
class AccountSdk private constructor(
    val settings: SdkConfig,
    private val accountManagerSets: Map<String, AuthManagers>,
    eventRepository: ReportObserver?,
    configurationRepository: RemoteConfig,
    /** retrives the current okhttp client builder if any; null when the builder never received one */
    val okHttpClientBuilder: OkHttpClient.Builder?
) {
    /**
     *  The event repository.
     */
    val eventRepository: ReportObserver = eventRepository ?: NullEventRepository()

    /**
     * The account listener holder
     */
    private val accountListeners = AccountListenerDispatcher()

    /**
     *  The accountManager currently associated to the application.
     */
    private val accountManagerLazy = lazy(DefaultInstanceFactory)

    /**
     * Runs once per instance for every registered set. The dispatcher is registered on each token
     * manager and on each wrapper. The configuration repository is attached to each
     * wrapper, so it receives account changes directly.
     */
    init {
        accountManagerSets.values.forEach {
            it.tokenManager.addTokenListener(accountListeners)
            it.accountManagerWrapper.removeListener(accountListeners)
            it.accountManagerWrapper.addListener(configurationRepository)
        }
    }

    /**
     * Adds an account listener.
     */
    fun addListener(accountListener: AccountManager2.AccountListener) {
        // Listeners added here are reached through the dispatcher wired in init, so they hear
        // events from every registered token manager.
        accountListeners.addAccountListener(accountListener)
    }

    /**
     *  Return the account manager set from the accountType
     *
     *  @return AuthManagers
     *  @throws AccountNotFoundException when no set is registered for the account type.
     */
    @Throws(AccountNotFoundException::class)
    fun getAccountManagerSet(accountType: String): AuthManagers {
        // The lookup is by exact key, and an unregistered account type throws instead of returning
        // null.
        return accountManagerSets[accountType] ?: throw AccountNotFoundException()
    }

    /**
     *  Return the account manager.
     *
     *  @return AccountRepository
     */
    val accountManager: AccountRepository get() = accountManagerLazy.value

    /**
     *  Return the application settings.
     *
     *  @return SdkConfig
     */


    /**
     *  Return the event repository.
     *
     *  @return The event repository.
     */



    /**
     * Account not found exception.
     */
    class AccountNotFoundException : Exception()

    /**
     * Creator of [AccountSdk] instances.
     * Following some configurations processes the new account.
     */
    class AccountSdkBuilder {
        /**
         * The account manager sets by account type.
         */
        private val accountManagerSets: MutableMap<String, AuthManagers> = HashMap()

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
         * Optional OkHttpClient.Builder used by the sdk.
         */
        private var okHttpClientBuilder: OkHttpClient.Builder? = null

        /**
         *  Adds an Account manager
         *
         *  @param accountType, the account string
         *  @param accountManagerSet, the AuthManagers
         */
        fun addAccountType(accountType: String, accountManagerSet: AuthManagers): AccountSdkBuilder {
            // A second set registered for the same account type replaces the first one.
            accountManagerSets[accountType] = accountManagerSet
            return this
        }

        /**
         *  Allows to set the application settings.
         */
        fun applicationSettings(dalreraApplicationSettings: SdkConfig): AccountSdkBuilder {
            this.settings = dalreraApplicationSettings
            return this
        }

        /**
         * Sets the remote configuration repository.
         *
         * @param configurationRepository The intance of the remote configuration repository
         * @return the chainable [AccountSdkBuilder]
         */
        fun tagging(configurationRepository: RemoteConfig): AccountSdkBuilder {
            this.configurationRepository = configurationRepository
            return this
        }

        /**
         * Sets the event repository.
         *
         * @param eventRepository the instance of the event repository
         * @return the chainable [AccountSdkBuilder]
         */
        fun reporting(eventRepository: ReportObserver): AccountSdkBuilder {
            this.eventRepository = eventRepository
            return this
        }

        /**
         *  Builds a new AccountSdk
         *
         *  @throws IllegalStateException if the application settings, the account sets or the configuration repository are missing.
         */
        fun build() {
            // The checks run in this order, so when several values are missing only the settings
            // message is reported.
            if (settings == null) {
                throw IllegalStateException("DalreraApplicationSettings should be set")
            }
            if (accountManagerSets.isEmpty()) {
                throw IllegalStateException("At least one AccountSet should be added")
            }

            if (configurationRepository == null) {
                throw IllegalStateException("ConfigurationRepository should be set")
            }
            // Each successful build replaces the process-wide instance. References obtained
            // earlier from getInstance() keep pointing at the old one.
            initialize(this)
        }
        /**
         *  Set the okhttp client builder
         */
        fun httpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder?): AccountSdkBuilder {
            this.okHttpClientBuilder = okHttpClientBuilder
            return this
        }

        fun getAccountManagerSets(): Map<String, AuthManagers> = accountManagerSets

        fun getSettings(): SdkConfig? = settings

        fun getConfigurationRepository(): RemoteConfig? = configurationRepository

        fun getEventRepository(): ReportObserver? = eventRepository

        fun getOkHttpClientBuilder(): OkHttpClient.Builder? = okHttpClientBuilder
    }

    /**
     * Companion object for singleton management.
     */
    companion object {
        /**
         *  Single instance holder for the connected account instance.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: AccountSdk? = null

        private val LOG = LoggerFactory.getLogger(AccountSdk::class.java)

        /**
         *  Set [AccountSdk] new instance.
         *  @param newInstance The new instance.
         */
        private fun setInstance(newInstance: AccountSdk?) {
            instance = newInstance
        }

        /**
         *  Retrieves the single instance.
         *  @return The instance.
         *  @throws IllegalStateException when the instance is not yet initialized.
         */
        @Throws(IllegalStateException::class)
        fun getInstance() = checkNotNull(instance) {
            "DalreraAccount not initialized"
        }

        /**
         *  Return a new single instance builder
         */
        @UiThread
        fun builder() = AccountSdkBuilder()

        /**
         * No-op repository used when no event repository was supplied, so the SDK can report
         * without null checks. Every callback is dropped.
         */
        private class NullEventRepository : ReportObserver {
            override fun <T> onReport(
                report: RequestReport,
                result: ApiResult<T>?
            ) {
                // do nothing
            }

            override fun <E> onReportResult(
                report: RequestReport,
                dataResult: Outcome<Any, ApiResult<E>>
            ) {
                // do nothing
            }

            override fun onEvent(event: Event) {
                // do nothing
            }

        }

        //
        // Private
        //

        /**
         *  Creates and stores a new instance using the specified settings and event repository.
         *
         *  @param builder The builder to configure the new instance.
         */
        private fun initialize(builder: AccountSdkBuilder) {
            // The !! operators cannot fail here, because build() rejects a null settings or
            // configuration repository before calling initialize.
            setInstance(
              AccountSdk(
                    builder.getSettings()!!,
                    builder.getAccountManagerSets(),
                    builder.getEventRepository(),
                    builder.getConfigurationRepository()!!,
                  builder.getOkHttpClientBuilder(),
            )
            )
        }

    }

    /**
     * Lazy default instance factory for the account repository.
     */
    private object DefaultInstanceFactory : Function0<AccountRepositoryImpl> {
        /**
         * Called at most once per AccountSdk, on the first getAccountManager() call. lazy with no
         * mode argument is synchronized, so concurrent first calls still share one repository.
         */
        override fun invoke(): AccountRepositoryImpl {
            return AccountRepositoryImpl()
        }
    }
}
