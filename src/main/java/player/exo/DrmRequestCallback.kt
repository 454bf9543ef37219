/*
 * Wraps an HttpMediaDrmCallback so that key and provisioning requests are delegated to it while
 * each one is reported through drmFactoryCallback.licenseRequestFactory.onReport. Every report
 * pairs a RequestReport named after the request with an ApiResult that is null on success or built
 * from the MediaDrmCallbackException on failure. Key requests also tell the optional MediaTracker
 * when they start and whether they succeeded. Failures are rethrown unchanged once recorded.
 */
package player.exo

import android.net.Uri
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import app.media.format.fromDrmCallbackException
import app.model.ApiResult
import app.parc.request.RequestReport
import app.network.cookie.DrmFactoryCallback
import java.util.UUID

internal class DrmRequestCallback(
    private val httpMediaDrmCallback: HttpMediaDrmCallback,
    private val mediaTrackerDispatcher: MediaTracker?,
    private val drmFactoryCallback: DrmFactoryCallback
) : MediaDrmCallback {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(DrmRequestCallback::class.java)
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        // The report name depends only on whether the license URL contains "fut" anywhere, not on
        // the UUID or request data.
        val wsName = if (request.licenseServerUrl.contains("fut")) {
            "asgardfut_widevine_licence_v2"
        } else {
            "asgard_widevine_licence_v2"
        }
        val requestReport = RequestReport(wsName)
        mediaTrackerDispatcher?.onLicenseRequestStarted()
        // Stays null when the request succeeds, so onReport receives null for successful requests.
        var apiResult: ApiResult<String>? = null
        try {
            return httpMediaDrmCallback.executeKeyRequest(uuid, request).also {
                mediaTrackerDispatcher?.onLicenseRequestCompleted(true)
            }
        } catch (exception: MediaDrmCallbackException) {
            apiResult = exception.fromDrmCallbackException()
            mediaTrackerDispatcher?.onLicenseRequestCompleted(false)
            // Rethrowing lets the player still see the failure; the finally block reports before
            // the exception leaves this method.
            throw exception
        } finally {
            // Reports the request, with the error result when the request failed
            drmFactoryCallback.licenseRequestFactory.onReport(requestReport, apiResult)
        }
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        val uri = Uri.parse(request.defaultUrl)
        // Host is lowercased and joined to the path, for example host "A.B" with path "/p" gives
        // "a.b_/p".
        val wsName = (uri.host?.lowercase() ?: "widevine_provision_request_host") + "_" +
                (uri.path ?: "provision_request_wsname")
        val requestReport = RequestReport(wsName)
        var apiResult: ApiResult<String>? = null
        try {
            // Unlike key requests, provisioning sends no MediaTracker notifications.
            return httpMediaDrmCallback.executeProvisionRequest(uuid, request)
        } catch (exception: MediaDrmCallbackException) {
            apiResult = exception.fromDrmCallbackException()
            throw exception
        } finally {
            // Reports the request, with the error result when the request failed
            drmFactoryCallback.licenseRequestFactory.onReport(requestReport, apiResult)
        }
    }
}
