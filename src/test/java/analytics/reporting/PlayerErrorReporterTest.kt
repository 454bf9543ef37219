/*
 * Feeds player failures built from media3 exceptions to PlayerErrorReporter and checks the error
 * type, retry action and user message it assigns. classify wraps an exception in a non-fatal
 * MediaPlayerError, passes it to handlePlayerError with a network flag, and returns that same
 * object, which the reporter updates in place. licenceRefused builds the nesting in which a
 * licence refusal arrives: a playback exception around a DRM session exception around a DRM
 * callback exception around an HTTP 403 whose body carries the reason. message resolves an error
 * type to the application string the user sees.
 */
package analytics.reporting

import android.app.Application
import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.test.core.app.ApplicationProvider
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.RetryAction
import com.google.gson.JsonObject
import media.player.ErrorListener
import media.player.MediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerErrorReporterTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val reported = mutableListOf<MediaPlayerError>()
    private val reporter = PlayerErrorReporter(object : ErrorListener {
        override fun onPlayerErrorWithCause(mediaPlayerError: MediaPlayerError, exception: Exception) {
            reported.add(mediaPlayerError)
        }
    })

    /** A refusal of the licence server, as it answers: 403 with the reason in its error. */
    private fun licenceRefused(reason: String): ExoPlaybackException {
        // The reason is string-encoded twice: its object is serialized into internalMessage, and
        // that object is serialized again into errorDetails inside the body.
        val internal = JsonObject().apply { addProperty("appExceptionId", reason) }
        val details = JsonObject().apply { addProperty("internalMessage", internal.toString()) }
        val body = JsonObject().apply {
            addProperty("errorCode", "ASGWV0403")
            addProperty("errorDetails", details.toString())
        }.toString().toByteArray()
        val spec = DataSpec(Uri.parse("http://127.0.0.1/widevine/"))
        val http = InvalidResponseCodeException(403, "Forbidden", null, emptyMap(), spec, body)
        // The HTTP 403 is the cause of the DRM callback exception, which in turn becomes the cause
        // of the session exception; 0 is the bytes-loaded argument.
        val callback = MediaDrmCallbackException(spec, spec.uri, emptyMap(), 0, http)
        // createForSource makes it a source-type ExoPlaybackException that carries the
        // licence-acquisition failure code at both levels.
        return ExoPlaybackException.createForSource(
            DrmSession.DrmSessionException(callback, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED),
            PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED)
    }

    private fun classify(exception: Exception, hasNetwork: Boolean = true): MediaPlayerError {
        // The reporter sets the type and retry action on this very object, which is why classify
        // returns it and not a new value.
        val error = MediaPlayerError(exception = exception, criticality = ErrorType.NON_FATAL)
        reporter.handlePlayerError(error, hasNetwork, exception)
        return error
    }

    private fun message(error: MediaPlayerError) = app.getString(MediaPlayerError.resolveErrorString(error.errorType))

    @Test
    fun anExpiredSessionIsToldAsSuch() {
        val error = classify(licenceRefused("HEIMDALL_TOKEN_EXPIRED"))

        assertEquals(MediaPlayer.PlayerError.TOKEN_EXPIRED, error.errorType)
        // An expired session is not retried: its retry action is Skip.
        assertEquals(RetryAction.Skip, error.retryAction)
        assertEquals("Your session has expired. Please sign in again.", message(error))
    }

    @Test
    fun theDeviceLimitIsToldAsSuch() {
        val error = classify(licenceRefused("GAIA_MAX_DEVICE"))

        assertEquals(MediaPlayer.PlayerError.MAX_DEVICES, error.errorType)
        assertEquals("You have reached the maximum number of devices.", message(error))
    }

    @Test
    fun aForbiddenStreamIsToldAsSuch() {
        val spec = DataSpec(Uri.parse("http://127.0.0.1/streams/movie/manifest.mpd"))
        val error = classify(ExoPlaybackException.createForSource(
            InvalidResponseCodeException(403, "Forbidden", null, emptyMap(), spec, ByteArray(0)),
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS))

        // A 403 on the manifest request, with no licence request involved, is classed as VPN
        // rather than as a licence refusal.
        assertEquals(MediaPlayer.PlayerError.VPN, error.errorType)
        assertEquals("Access to this content is not allowed with your account.", message(error))
    }

    @Test
    fun anyErrorWithoutNetworkIsANetworkError() {
        // With hasNetwork false, the flag decides the class whatever the cause: an unspecified IO
        // failure becomes NETWORK with Dismiss as its retry action.
        val error = classify(ExoPlaybackException.createForSource(IOException("down"), PlaybackException.ERROR_CODE_IO_UNSPECIFIED), hasNetwork = false)

        assertEquals(MediaPlayer.PlayerError.NETWORK, error.errorType)
        assertEquals(RetryAction.Dismiss, error.retryAction)
        assertEquals("No network connection. Check your connection and try again.", message(error))
    }

    @Test
    fun anotherDrmFailureIsADrmError() {
        // A DRM session failure with no HTTP response beneath it falls back to the generic DRM
        // type.
        val error = classify(ExoPlaybackException.createForSource(
            DrmSession.DrmSessionException(IllegalStateException("provisioning"), PlaybackException.ERROR_CODE_DRM_UNSPECIFIED),
            PlaybackException.ERROR_CODE_DRM_UNSPECIFIED))

        assertEquals(MediaPlayer.PlayerError.DRM, error.errorType)
        assertEquals("Protected video is not supported on this device.", message(error))
    }
}
