/*
 * Sends a session's privacy answers to the backend through PrivacyWsProvider and blocks the
 * calling thread until the coroutine finishes. A failure outcome is thrown as a CacheException
 * carrying the error. A success returns a new, empty PrivacyConsentConfig and does not read the
 * response.
 */
package privacy.consent

import android.content.Context
import androidx.annotation.WorkerThread
import app.converter.PrivacyWsProvider
import app.model.Outcome
import config.api.ReportObserver
import dalrera.privacy.PrivacyConfiguration
import cache.CacheException
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import privacy.PrivacyTextSource
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacySession
import java.util.concurrent.Callable

/**
 * Task to send the privacy answers to the backend
 */

class SetPrivacyTask(
  private val context: Context,
  private val okHttpClient: OkHttpClient,
  private val eventRepository: ReportObserver,
  private val privacyConfiguration: PrivacyConfiguration,
  private val privacySession: PrivacySession,
  private val privacyDataServiceCallback: PrivacyTextSource,
  private val privacyDataAnswer: PrivacyDataAnswer
) : Callable<PrivacyConsentConfig> {

  @WorkerThread
  @Throws(Exception::class)
  override fun call(): PrivacyConsentConfig = try {
    // Blocking coroutine call
    val privacyWsProvider = PrivacyWsProvider(
      context, okHttpClient,
      privacyConfiguration, privacyDataServiceCallback, eventRepository
    )

    // runBlocking holds the current thread for the whole request, which is why PrivacyRepository
    // runs this call on its network executor.
    val outcome = runBlocking {
      privacyWsProvider.setMultiPrivacy(privacySession, privacyConfiguration.privacySource, privacyDataAnswer)
    }

    when (outcome) {
      is Outcome.Failure -> {
        throw CacheException(outcome.error)
      }

      is Outcome.Success -> {
        // The success value is ignored, and the caller posts this fresh object as the result.
        PrivacyConsentConfig()
      }
    }
  } catch (e: CacheException) {
    throw e
  }


  companion object {
    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(SetPrivacyTask::class.java)
  }
}
