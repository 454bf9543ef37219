/*
 * Serves the line consent status as a PrivacyStateSource through a nested CacheRepository
 * subclass. That subclass fetches the status JSON with PrivacyWsProvider and parses it with Gson
 * into a PrivacyConsentConfig. It keeps the result for a number of minutes, which starts from the
 * privacy configuration and can be replaced by a remote configuration value. observeState and load
 * both pass the session identifiant and the "line_privacy" tag.
 */
package privacy.consent

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import app.converter.PrivacyWsProvider
import app.executor.TaskExecutors
import app.model.ApiResult
import app.model.Outcome
import app.repository.CacheRepository
import app.resource.FetchResult
import config.api.ReportObserver
import cache.CacheException
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import privacy.PrivacyStateSource
import dalrera.privacy.PrivacyManager
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy.model.ServiceError
import java.util.concurrent.TimeUnit

internal class LinePurposeRepository(dalreraPrivacy: PrivacyManager, private val session: PrivacySession) :
    PrivacyStateSource {

    companion object {

        private val logger = LoggerFactory.getLogger(LinePurposeRepository::class.java)
    }

    /**
     * Cache-backed fetcher for the status consent JSON of one PrivacySession.
     */
    class LineConsentRepository
    constructor(
        private val selfcareSession: PrivacySession,
        private val dalreraPrivacy: PrivacyManager,
        eventRepository: ReportObserver,
        appExecutors: TaskExecutors
    )
        : CacheRepository<PrivacyConsentConfig>(
        dalreraPrivacy.settings.context,
        eventRepository,
        appExecutors
    ) {

        /**
         * Updates the cache delay from the remote configuration value
         */
        private fun updateDelay(value: String?) {
            // A null value leaves the delay unchanged. A value such as "30" sets it to 30 minutes.
            // Text that is not a number is ignored and the current delay is kept.
            value?.let {
                try {
                    cacheValidityDurationMin = it.toLong()
                } catch (e: NumberFormatException) {
                    // keep the current delay
                }
            }
        }

        // Declared before the init block, so the configured default is set before the observer can
        // overwrite it.
        private var cacheValidityDurationMin = dalreraPrivacy.privacyConfiguration.getGelDurationForStatusConsents()

        private val context = dalreraPrivacy.settings.context

        // Observing with ProcessLifecycleOwner ties updates to the app process rather than to one
        // screen.
        init {
            dalreraPrivacy.configurationRepository.getValue("privacy_delay_status_min", null).observe(
                ProcessLifecycleOwner.get(),
                Observer { updateDelay(it) })
        }

        override fun getRequestTag(): String {
            return "line_purpose"
        }

        override fun isDatabaseEnabled(): Boolean = true

        // Converts minutes to milliseconds, for example 15 becomes 900000.
        override fun getCacheDuration(): Long {
            return TimeUnit.MINUTES.toMillis(cacheValidityDurationMin)
        }

        override fun getRemoteKey(): String {
            // Reads the configuration from the PrivacyManager singleton, not from the injected
            // instance.
            val config = PrivacyManager.getInstance().privacyConfiguration
            val outcome: Outcome<String, ApiResult<ServiceError>>

            val okHttpClient = dalreraPrivacy.okHttpClient

            // Blocks the caller until the STATUS request returns.
            outcome =
                runBlocking {
                    PrivacyWsProvider(
                        context, okHttpClient, config,
                        dalreraPrivacy.privacyDataServiceCallback, eventDispatcher
                    ).getPrivacyString(
                        selfcareSession, config.privacySource,
                        PrivacyParcours.STATUS
                    )
                }

            // A failure becomes a CacheException carrying the service error. Otherwise the Outcome
            // is cast to Success to get the raw string.
            if (outcome is Outcome.Failure) {
                throw CacheException(outcome.error)
            }
            return (outcome as Outcome.Success<String>).value
        }

        // Keeps the unparsed JSON in rawData. Any parse error is rethrown as a CacheException.
        override fun createItem(item: String): PrivacyConsentConfig {
            try {
                val config: PrivacyConsentConfig = com.google.gson.Gson().fromJson(
                    item, PrivacyConsentConfig::class.java
                )

                config.rawData = item
                return config
            } catch (e: Exception) {
                throw CacheException(e)
            }

        }
    }

    /**
     * Built once per outer instance for the session given to the constructor.
     */
    private val lineConsentRepository: LineConsentRepository =
        LineConsentRepository(
            session,
            dalreraPrivacy,
            dalreraPrivacy.eventRepository,
            dalreraPrivacy.settings.appExecutors
        )

    @UiThread
    override fun observeState(): LiveData<FetchResult<PrivacyConsentConfig>> {
        return lineConsentRepository.load(true, session.identifiant, "line_privacy")
    }

    @WorkerThread
    override fun load() {
        // Uses the same identifiant and tag as observeState.
        lineConsentRepository.markRequestStatus(session.identifiant, "line_privacy")
    }

}
