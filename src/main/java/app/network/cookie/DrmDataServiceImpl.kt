/*
 * Checks whether the device can use Widevine DRM and reports what it finds to a ReportObserver.
 * checkDrmAvailability first asks MediaDrm whether the Widevine scheme is supported, on a
 * single-thread executor with a timeout. If it is, checkSessionOpening opens and closes a session
 * through CryptoSession, reads the DRM properties and, on NotProvisionedException, may call
 * provisionDrm. Exceptions become non-fatal DRM MediaPlayerError reports through
 * PlayerErrorReporter and DrmErrorListener. Only the unsupported and detection-failed results go
 * into cachedResult.
 */
package app.network.cookie

import android.content.Context
import android.media.MediaDrm
import android.media.NotProvisionedException
import android.os.Build
import androidx.annotation.WorkerThread
import androidx.media3.common.C
import app.drm.DrmCheckResult
import app.drm.DrmChecker
import app.drm.DrmProperties
import app.drm.DrmStatus
import app.model.Outcome
import analytics.reporting.PlayerErrorReporter
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.welvelia.android.exoplayer.v2.drm.ws.ProvisionWsProvider
import config.api.ReportObserver
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import media.player.ErrorListener
import media.player.MediaPlayer
import org.slf4j.LoggerFactory
import player.exo.R

class DrmDataServiceImpl(
    _context: Context,
    private val eventRepository: ReportObserver
) : DrmChecker {
    private val context = _context.applicationContext

    /**
     * Holds only NOT_SUPPORTED or FAILURE results from detection. A supported device never fills
     * it, so every call on such a device runs the session check again.
     */
    private var cachedResult: DrmCheckResult? = null

    @WorkerThread
    private suspend fun checkSessionOpening() : DrmCheckResult {
        var drmProperties : DrmProperties? = null
        var exception : NotProvisionedException? = null
        var status : DrmStatus = DrmStatus.OK
        try {
            // use closes the MediaDrm even when openSession throws, so drmProperties can already
            // be set when the catch block runs.
            CryptoSession(C.WIDEVINE_UUID).use { cryptoSession ->
                drmProperties = DrmInfoReader.fromMediaDrm(cryptoSession.mediaDrm)
                // Opening and then closing a session at once is how the check proves a session can
                // be created; an unprovisioned device throws NotProvisionedException here.
                val sessionId = cryptoSession.mediaDrm.openSession()
                cryptoSession.mediaDrm.closeSession(sessionId)
            }
        } catch (ex: Exception) {
                reportException(ex, eventRepository)
                // A NotProvisionedException leaves status at OK.
                if (ex !is NotProvisionedException) status = DrmStatus.FAILURE
                if (ex is NotProvisionedException) {
                    exception = ex
                    // The flag is cleared before provisioning, so later not-provisioned checks on
                    // this instance return the exception without trying again. If provisioning
                    // succeeds, the exception is dropped but the session is not reopened to
                    // confirm it.
                    if (canRetryProvisioning) {
                        canRetryProvisioning = false
                        when(provisionDrm()) {
                            is Outcome.Failure -> {}
                            is Outcome.Success -> {
                                exception = null
                            }
                        }
                    }
                }
            }

        // Security level, version and HDCP level are reported only when reading the properties
        // succeeded, even if opening the session later failed.
        drmProperties?.let { properties ->
            val reporter = Event.builder().setType(context.getString(R.string.reporter_type_drm)).setExplicitReportOnly(true)
            eventRepository.onEvent(reporter.setKey(context.getString(R.string.reporter_key_drm_security_level)).setValue(context.getString(R.string.reporter_value_drm_security_level, properties.securityLevel, properties.version)).build())
            eventRepository.onEvent(reporter.setKey(context.getString(R.string.reporter_key_drm_hdcp_level)).setValue(properties.maxHdcpLevel).build())
        }
        // Status is FAILURE when the session check failed for another reason. An unprovisioned
        // device is signalled only through a non-null exception.
        return DrmCheckResult(status, drmProperties, exception)
    }


    private var canRetryProvisioning = true

    @WorkerThread
    private suspend fun provisionWidevine(mediaDrm: MediaDrm) : Outcome<Unit, Unit>  {
        return try {
            val provisionRequest = mediaDrm.provisionRequest
            // The request payload, decoded from bytes as UTF-8, is appended to the default URL as
            // the signedRequest parameter after an ampersand.
            val provisionUrl = provisionRequest.defaultUrl + "&signedRequest=" + String(provisionRequest.data, Charsets.UTF_8)
            val provisionProvider = ProvisionWsProvider(eventRepository)

            val response = provisionProvider.provisionDrm(provisionUrl)
            return when (response) {
                is Outcome.Success -> {
                    // The response goes back to the same MediaDrm that produced the request.
                    mediaDrm.provideProvisionResponse(response.value)
                    Outcome.Success(Unit)
                }

                is Outcome.Failure -> Outcome.Failure(Unit)
            }
        } catch (e: Exception) {
            // Only state exceptions are reported. Any other exception still ends as Failure, but
            // without a report.
            if (e is MediaDrm.MediaDrmStateException) {
                reportException(e, eventRepository)
            }
            Outcome.Failure(Unit)
        }
    }

    @WorkerThread
    suspend fun provisionDrm(): Outcome<Unit, Unit> {
        // Each call provisions through a fresh MediaDrm, which is closed when the call returns.
        return CryptoSession(C.WIDEVINE_UUID).use { crypto ->
            provisionWidevine(crypto.mediaDrm)
        }
    }


    private fun reportException(exception: Exception, eventRepository: ReportObserver) {
        // Every exception reported here is wrapped in a NON_FATAL DRM error with the same code
        // prefix.
        val mpError = MediaPlayerError("session:drm:", criticality = ErrorType.NON_FATAL, errorType = MediaPlayer.PlayerError.DRM)

        val errorReporter = PlayerErrorReporter(DrmErrorListener(eventRepository))
        errorReporter.handleDrmError(mpError, exception)
        errorReporter.report(mpError)
    }

    @WorkerThread
    override suspend fun checkDrmAvailability(timeoutInSecond: Long, useCache : Boolean): DrmCheckResult {
        // The cache is read only when useCache is true. A call with useCache false still
        // overwrites the cache on the unsupported or failed paths.
        cachedResult?.let {
            if (useCache) {
                return it
            }
        }

        val reporter = Event.builder().setType(context.getString(R.string.reporter_type_drm)).setKey(context.getString(R.string.reporter_key_drm_fallback_reason))

        // Ensure that a plugin planted in the device will not block the caller,
        // to do so the check runs in an executor service with a timeout.
        val executor = Executors.newSingleThreadExecutor()
        // Checks if Widevine is supported.
        val callable =  Callable {
            MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)
        }
        val future = executor.submit(callable)
        try {
            val timeout : Long = timeoutInSecond
            // Blocks for at most timeoutInSecond seconds. For example, a value of 0 makes the wait
            // time out at once unless the result is already done.
            val drmSupported = future.get(timeout, TimeUnit.SECONDS)
            executor.shutdownNow()

            eventRepository.onEvent(reporter.setValue(context.getString(if (drmSupported) R.string.reporter_value_drm_fallback_reason_supported else R.string.reporter_value_drm_fallback_reason_not_supported)).build())

            // The result of checkSessionOpening is returned without being cached.
            return if (drmSupported) {
                // When the drm is supported through the java API we will try to open a session as this is the goal of a DRM.
                checkSessionOpening()
            } else {
                DrmCheckResult(DrmStatus.NOT_SUPPORTED).also {
                    cachedResult = it
                }
            }
        } catch (exception : TimeoutException) {
            // Cancelling with interruption lets the worker thread stop if the plugin call responds
            // to interrupts.
            future.cancel(true)
        } catch (exception : InterruptedException) {
        } catch (exception : ExecutionException) {
        }
        // Timeout, interruption and an exception thrown inside the callable all reach this point.
        // Each is reported as a detection failure and cached as FAILURE.
        executor.shutdownNow()
        eventRepository.onEvent(reporter.setValue(context.getString(R.string.reporter_value_drm_fallback_reason_detection_failed)).build())
        // Cannot even detect drm availability.
        return DrmCheckResult(DrmStatus.FAILURE).also {
            cachedResult = it
        }
    }

    private class CryptoSession(uuid: UUID) : Closeable {
        val mediaDrm = MediaDrm(uuid)

        override fun close() {
            // MediaDrm.close exists from API 28. Older releases free the native object with
            // release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mediaDrm.close()
            } else {
                mediaDrm.release()
            }
        }
    }

    /**
     * Turns each MediaPlayerError into one Event, adding the exception's message as info when
     * there is one. Nothing is sent when the repository is null.
     */
    class DrmErrorListener(private val eventRepository: ReportObserver?) : ErrorListener {
        override fun onPlayerError(mediaPlayerError: MediaPlayerError) {
            super.onPlayerError(mediaPlayerError)
            val reporter = Event.builder()
                .setType("dalrera-player")
                .setKey(mediaPlayerError.code)
                .setValue(mediaPlayerError.message)
                .setKvStore(mediaPlayerError.metadata)

            mediaPlayerError.exception?.message?.let {
                reporter.setInfo(it)
            }
            reporter.setThrowable(mediaPlayerError.exception)
            eventRepository?.onEvent(reporter.build())
        }

        override fun onPlayerErrorWithCause(mediaPlayerError: MediaPlayerError, exception: Exception) {
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(DrmDataServiceImpl::class.java)
    }
}
