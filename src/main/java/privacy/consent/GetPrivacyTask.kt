/*
 * Runs one privacy consent fetch as a Callable whose result is the provider's Outcome: a
 * PrivacyConsentConfig on success or an ApiResult wrapping a ServiceError on failure. Each call
 * builds a new PrivacyWsProvider from the injected dependencies and waits for its suspending
 * getPrivacy call.
 */
package privacy.consent

import android.content.Context
import androidx.annotation.WorkerThread
import app.converter.PrivacyWsProvider
import app.model.ApiResult
import app.model.Outcome
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import privacy.PrivacyTextSource
import dalrera.privacy.PrivacyConfiguration
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy.model.ServiceError
import java.util.concurrent.Callable

class GetPrivacyTask constructor(
    private val context: Context, private val okHttpClient: OkHttpClient,
    private val eventRepository: ReportObserver,
    private val privacySession: PrivacySession,
    private val privacyConfiguration: PrivacyConfiguration,
    private val privacyDataServiceCallback: PrivacyTextSource,
    private val parcours: PrivacyParcours?
) : Callable<Outcome<PrivacyConsentConfig, ApiResult<ServiceError>>> {

    companion object {
        private val logger = LoggerFactory.getLogger(GetPrivacyTask::class.java)
    }

    /**
     * runBlocking holds the calling thread until getPrivacy returns, so this must not run on the
     * main thread. A null parcours is passed on to getPrivacy unchanged.
     */
    @WorkerThread
    override fun call(): Outcome<PrivacyConsentConfig, ApiResult<ServiceError>> {

        val otherResult: Outcome<PrivacyConsentConfig, ApiResult<ServiceError>>
        otherResult = runBlocking {
            PrivacyWsProvider(context, okHttpClient,
                privacyConfiguration, privacyDataServiceCallback, eventRepository
            ).getPrivacy(privacySession,privacyConfiguration.privacySource,parcours)

        }
        return otherResult
    }

}
