/*
 * Turns player, media and DRM failures into one MediaPlayerError and counts recurring playback
 * problems. handlePlayerError is the entry point: it attaches the current stream, stops early when
 * there is no network, and otherwise sends the exception down a tree of private handlers. That
 * tree runs from playback to source, renderer or unexpected, then on to DRM, key, decoder and
 * crypto handling. Each handler appends a segment to code and may set message, metadata,
 * errorType, retryAction and errorLocation, so code reads as a path such as
 * "playback:(4003)renderer:decoderInitialization". As an AnalyticsListener it also feeds five
 * PlaybackErrorCounter instances, which are reset when playback goes idle or ends. setMediaStream
 * keeps the stream on errors and counters in step.
 */
package analytics.reporting

import android.media.DeniedByServerException
import android.media.MediaCodec
import android.media.MediaCryptoException
import android.media.MediaDrm
import android.media.MediaDrm.MediaDrmStateException
import android.media.MediaDrmResetException
import android.media.MediaPlayer.NoDrmSchemeException
import android.media.MediaPlayer.ProvisioningNetworkErrorException
import android.media.MediaPlayer.ProvisioningServerErrorException
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import android.media.UnsupportedSchemeException
import android.os.Build
import android.os.Bundle

import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSourceException
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import androidx.media3.datasource.HttpDataSource.InvalidContentTypeException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.decoder.DecoderException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.dash.DashManifestStaleException
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager.MissingSchemeDataException
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException
import androidx.media3.exoplayer.drm.KeysExpiredException
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException
import androidx.media3.exoplayer.source.BehindLiveWindowException
import androidx.media3.exoplayer.upstream.Loader.UnexpectedLoaderException
import androidx.media3.extractor.text.SubtitleDecoderException

import com.dalrera.android.tv.v2.model.ErrorLocation
import com.dalrera.android.tv.v2.model.ErrorType
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.RetryAction
import com.welvelia.android.drm.PlayReadyLibrary.PlayReadyErrorType
import com.welvelia.android.drm.PlayReadyLibrary.PlayReadyException

import okhttp3.HttpUrl

import app.media.format.toInvalidResponseError

import media.player.ErrorListener
import media.player.MediaPlayer

import player.exo.ExoMediaPlayer
import player.exo.ExoMediaPlayer.PlayerAccessException

import playready.PlayReadyRenderer.PlayReadyDecoderException

import java.io.EOFException
import java.io.IOException
import java.util.Locale

/**
 *
 * <pre>
 * en: Extracts composite errors (android, media3, player, etc ...) to an understandable and standardized
 * error format as [MediaPlayerError]
 *
 * fr: Extrait les erreurs complexe (android, media3, player, ...) dans un format compréhensible et standardisé
 * avec [MediaPlayerError]
 * </pre>
 */
class PlayerErrorReporter(private val mediaErrorTracker: ErrorListener) : AnalyticsListener {

    companion object {

        private val log = org.slf4j.LoggerFactory.getLogger(PlayerErrorReporter::class.java)
    }

    /**
     * <pre>
     * en: Media currently played
     * fr: Média en cours de lecture
     * </pre>
     */
    private var mediaStream: MediaStream? = null

    /**
     * <pre>
     * en: All audio sink exceptions counter, see [onAudioSinkError]
     * fr: Comptage de toutes les erreurs émises par audioSink, voir [onAudioSinkError]
     * </pre>
     */
    private val audioSinkCounter = PlaybackErrorCounter("audioSink", this)

    /**
     * <pre>
     * en: All audio under run exceptions counter, see [onAudioUnderrun]
     * fr: Comptage de toutes les erreurs Audio under run, voir [onAudioUnderrun]
     * </pre>
     */
    private val audioUnderrunCounter = PlaybackErrorCounter("audioUnderrun", this)

    /**
     * <pre>
     * en: Dropped frames counter, see [onDroppedVideoFrames]
     * fr: Comptage des frames perdues, [onDroppedVideoFrames]
     * </pre>
     */
    private val droppedFramesCounter = PlaybackErrorCounter("droppedVideoFrames", this)

    /**
     * <pre>
     * en: Video frames offset counter, see [onVideoFrameProcessingOffset]
     * fr: Compteur de décalage d'images vidéos, voir [onVideoFrameProcessingOffset]
     * </pre>
     */
    private val frameOffsetCounter = PlaybackErrorCounter("videoFrameProcessingOffset", this)

    /**
     * <pre>
     * en: Low bandwidth counter, see [reportLowBandwidth]
     * fr: Compteur de faible bande passante, voir [reportLowBandwidth]
     * </pre>
     */
    private val lowBandwidthCounter = PlaybackErrorCounter("lowBandwidth", this)

    /**
     * Reached from both the renderer path and the unexpected path. It appends "crypto" to the code
     * and the platform error code to whatever message the caller already built. A renderer crypto
     * failure with code 4 therefore reads like "…CryptoException#errorCode=4". Only code 4 sets
     * errorType; every other code is given RetryAction.Ignore.
     */
    private fun handleCryptoError(mediaPlayerError: MediaPlayerError, exception: MediaCodec.CryptoException) {
        mediaPlayerError.code += "crypto"
        mediaPlayerError.message += "errorCode=${exception.errorCode}"

        // 4/ : Insufficient output protection.
        if (exception.errorCode == 4) {
            mediaPlayerError.retryAction = RetryAction.Skip
            mediaPlayerError.errorType = MediaPlayer.PlayerError.HDCP_CAPABILITIES
        } else {
            mediaPlayerError.retryAction = RetryAction.Ignore
        }
    }

    /**
     * @see DecoderException
     */
    private fun handleDecoderError(mediaPlayerError: MediaPlayerError, exception: DecoderException) {
        // Subtitle failures keep only the exception text, in metadata under "message". Codec
        // decoder failures replace the message with the codec name. Any other DecoderException
        // gets only the generic "decoder" segment and keeps the message and retry action the
        // caller set.
        when (exception) {
            is SubtitleDecoderException -> {
                mediaPlayerError.code += "subtitleDecoder"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("message", exception.message)
                }

            }
            is MediaCodecDecoderException -> {

                mediaPlayerError.code += "mediaCodecDecoder"
                mediaPlayerError.message = "codecName=" + exception.codecInfo?.name

                // playbackErrorCode is filled in earlier by handlePlaybackError or
                // handlePlaybackException, so this test can only match when one of them is on the
                // call path. If the code differs or the codec name is null, retryAction stays as
                // it was.
                if (mediaPlayerError.playbackErrorCode == 4003) {
                    exception.codecInfo?.name?.let { name ->
                        mediaPlayerError.retryAction = RetryAction.BlacklistCodec(name)
                    }
                }

            }
            else -> {
                mediaPlayerError.code += "decoder"
            }
        }

    }


    /**
     * Shared by the renderer and source paths. It marks the error as DRM and overwrites the
     * message with the class name, then tests the session exception itself for the device limit
     * before looking at its cause. A cause that is an Exception goes to handleDrmError. A null
     * cause, or a Throwable that is not an Exception, falls to the unqualified path, which reports
     * the session exception.
     */
    private fun handleDrmSessionError(
        mediaPlayerError: MediaPlayerError,
        exception: DrmSessionException
    ) {

        mediaPlayerError.code += "drm:"
        mediaPlayerError.exception = exception
        mediaPlayerError.message = exception::class.java.name + "#"
        mediaPlayerError.errorType = MediaPlayer.PlayerError.DRM

        when (val cause = exception.cause) {
            else -> {

                if (ExoMediaPlayer.isMaxDevicesError(exception)) {
                    // There is too many connection on that account
                    mediaPlayerError.errorType = MediaPlayer.PlayerError.MAX_DEVICES
                    // This replaces the whole code instead of appending, so segments already
                    // built, such as "playback:(…)renderer:drm:", are dropped.
                    mediaPlayerError.code = "maxDevice"
                    mediaPlayerError.message = "source=drm"
                    mediaPlayerError.retryAction = RetryAction.Skip
                } else if (cause is Exception) {
                    handleDrmError(mediaPlayerError, cause)
                } else {
                    handleUnqualifiedError(mediaPlayerError, exception)
                }
            }
        }
    }

    /**
     * Records the numeric error code twice: as playbackErrorCode, which handleDecoderError reads
     * later, and inside the code text. For example, errorCode 4003 gives "playback:(4003)". Each
     * typed accessor (sourceException, rendererException, unexpectedException) is read only under
     * its matching type, so the branch on type must come before it.
     */
    private fun handlePlaybackError(
        mediaPlayerError: MediaPlayerError,
        exoPlaybackException: ExoPlaybackException
    ) {

        mediaPlayerError.playbackErrorCode = exoPlaybackException.errorCode
        mediaPlayerError.code += "playback:(" + exoPlaybackException.errorCode + ")"
        mediaPlayerError.exception = exoPlaybackException

        when (exoPlaybackException.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                handleSourceError(mediaPlayerError, exoPlaybackException.sourceException)
            }
            ExoPlaybackException.TYPE_RENDERER -> {
                handleRendererError(mediaPlayerError, exoPlaybackException.rendererException)
            }
            ExoPlaybackException.TYPE_UNEXPECTED -> {
                handleUnexpectedError(mediaPlayerError, exoPlaybackException.unexpectedException)
            }
            else -> {
                //TYPE_REMOTE
                handleUnqualifiedError(mediaPlayerError, exoPlaybackException)
            }
        }
    }

    private fun handleTimeoutError(
        mediaPlayerError: MediaPlayerError,
        exception: ExoTimeoutException
    ) {

        // Tagged as a timeout; the message below is replaced by the timed-out operation value
        // rendered as text.
        mediaPlayerError.code += "exoTimeout"
        mediaPlayerError.message = exception.timeoutOperation.toString()
    }

    /**
     * Only the exception text is kept, in metadata under "message"; message and retry action are
     * left to the caller. After it returns, the DRM path forces Ignore.
     */
    private fun handleIllegalArgument(
        mediaPlayerError: MediaPlayerError,
        exception: IllegalArgumentException
    ) {

        mediaPlayerError.code += "illegalArgument"
        mediaPlayerError.metadata = Bundle().apply {
            putString("message", exception.message)
        }
    }

    private fun handleIllegalState(
        mediaPlayerError: MediaPlayerError,
        exception: IllegalStateException
    ) {

        // MediaDrmStateException is a subclass of IllegalStateException, so it is tested first to
        // get DRM-specific handling. Any other IllegalStateException only stores its text.
        when (exception) {
            is MediaDrm.MediaDrmStateException -> {
                handleMediaDrmState(mediaPlayerError, exception)
            }
            else -> {
                mediaPlayerError.code += "illegalState"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("message", exception.message)
                }
            }
        }
    }

    /**
     * Precondition: callers set errorLocation to SOURCE or DRM before calling, because the retry
     * decision depends on it. With any other location the error always gets Reload. The parsed
     * cause from toInvalidResponseError supplies the message and the fields checked on the DRM
     * side. isContentError is set whatever the response code.
     */
    private fun handleInvalidResponseCode(
        mediaPlayerError: MediaPlayerError,
        exception: InvalidResponseCodeException
    ) {

        mediaPlayerError.code += "invalidResponseCode"

        val cause = exception.toInvalidResponseError()

        with(mediaPlayerError) {
            message = "${cause.message} type=${exception.type}"
            metadata = Bundle().apply {
                putString("uri", exception.dataSpec.uri.toString())
            }
            isContentError = true
        }

        // MEDIA PROTOCOL ERROR
        if (mediaPlayerError.errorLocation == ErrorLocation.SOURCE && exception.responseCode == 403) { // Forbidden
            mediaPlayerError.errorType = MediaPlayer.PlayerError.VPN
            mediaPlayerError.retryAction = RetryAction.Skip
        } else if (mediaPlayerError.errorLocation == ErrorLocation.DRM) { // DRM ERROR

            // The checks run in order and the first match wins. A 520 response is therefore
            // classed as COUNTRY even if its body also carries one of the identifiers tested after
            // it. Anything unmatched on the DRM side is reloaded.
            when {
                cause.responseCode == 520 -> {
                    mediaPlayerError.errorType = MediaPlayer.PlayerError.COUNTRY
                    mediaPlayerError.retryAction = RetryAction.Skip
                }
                cause.appExceptionId == "HEIMDALL_TOKEN_EXPIRED" -> {
                    mediaPlayerError.errorType = MediaPlayer.PlayerError.TOKEN_EXPIRED
                    mediaPlayerError.retryAction = RetryAction.Skip
                }
                cause.errorCode == "ASGWV0011" -> {
                    mediaPlayerError.errorType = MediaPlayer.PlayerError.DEVICE_NOT_AUTHORIZED
                    mediaPlayerError.retryAction = RetryAction.Skip
                }
                else -> {
                    mediaPlayerError.retryAction = RetryAction.Reload
                }
            }
        } else {
            // Other errors: we reload
            mediaPlayerError.retryAction = RetryAction.Reload
        }
    }

    private fun handleKeyError(
        mediaPlayerError: MediaPlayerError,
        exception: MediaDrmCallbackException
    ) {
        // Reached from handleDrmError for license callback failures, and the message is
        // overwritten with the class name. HTTP status errors are routed as DRM-located response
        // errors. A PlayReadyException records its type and is marked as a content error only for
        // CANNOT_EXECUTE_LICENSE_REQUEST. A null cause matches no branch, so only "key:" is added.
        mediaPlayerError.code += "key:"
        mediaPlayerError.exception = exception
        mediaPlayerError.message = exception::class.java.name + "#"

        when (val cause = exception.cause) {
            is InvalidResponseCodeException -> {
                mediaPlayerError.errorLocation = ErrorLocation.DRM
                handleInvalidResponseCode(mediaPlayerError, cause)
            }
            is IllegalStateException -> {
                // The raw exception text goes into the code itself. A null message appends the
                // text "null", since Kotlin string concatenation renders null that way.
                mediaPlayerError.code += cause.message
            }
            is PlayReadyException -> {
                mediaPlayerError.code += "playready"
                mediaPlayerError.message = "type=${cause.type.name}"
                if (cause.type == PlayReadyErrorType.CANNOT_EXECUTE_LICENSE_REQUEST) {
                    mediaPlayerError.isContentError = true
                }
            }

            is Exception -> {
                handleUnqualifiedError(mediaPlayerError, cause)
            }
        }
    }

    private fun handleMediaDrmState(
        mediaPlayerError: MediaPlayerError,
        exception: MediaDrmStateException
    ) {

        mediaPlayerError.code += "mediaDrmState"
        // MediaDrmStateException.errorCode needs API 31 (S). Older devices fall back to storing
        // the exception text in metadata. The retry action is Ignore either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mediaPlayerError.message = "errorCode=${exception.errorCode}"
        } else {
            mediaPlayerError.metadata = Bundle().apply {
                putString("message", exception.message)
            }
        }
        mediaPlayerError.retryAction = RetryAction.Ignore
    }

    /**
     * Used for a PlaybackException that is not an ExoPlaybackException. It records the error code
     * the same way as handlePlaybackError, then goes straight to the unqualified path, which
     * reports it.
     */
    private fun handlePlaybackException(
        mediaPlayerError: MediaPlayerError,
        exception: PlaybackException
    ) {

        mediaPlayerError.playbackErrorCode = exception.errorCode
        mediaPlayerError.code += "playback:(" + exception.errorCode + ")"
        mediaPlayerError.exception = exception
        handleUnqualifiedError(mediaPlayerError, exception)
    }

    private fun handleRendererError(
        mediaPlayerError: MediaPlayerError,
        exception: Exception
    ) {

        mediaPlayerError.code += "renderer:"
        mediaPlayerError.exception = exception
        // The class name plus "#" is appended to the existing message. Branches that assign with =
        // discard it, while branches using += keep it. For example, an audio write error -32 gives
        // "…AudioSink$WriteException#errorCode=-32". The when takes the first match, so
        // PlayReadyDecoderException wins even if a later branch would also match.
        mediaPlayerError.message += exception::class.java.name + "#"

        val isPlayReadyError = exception is PlayReadyDecoderException
        when {
            isPlayReadyError -> {
                mediaPlayerError.code += "playready:decoderInitialization"
                mediaPlayerError.message = "codecName=${exception.codecInfo?.name}"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("diagnostic", "diagnosticInfo=${exception.diagnosticInfo}")
                }
                // If the codec name is known, the retry releases that codec; if codecInfo or its
                // name is null, the retry becomes Cancel.
                mediaPlayerError.retryAction = exception.codecInfo?.name?.let {
                    RetryAction.ReleaseCodec(it)
                } ?: RetryAction.Cancel
            }
            exception is MediaCodecRenderer.DecoderInitializationException -> {
                mediaPlayerError.code += "decoderInitialization"
                mediaPlayerError.message = "codecName=${exception.codecInfo?.name}"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("diagnostic", "diagnosticInfo=${exception.diagnosticInfo}")
                }
                mediaPlayerError.retryAction = exception.codecInfo?.name?.let {
                    RetryAction.ReleaseCodec(it)
                } ?: RetryAction.Cancel

            }
            exception is DrmSessionException -> {
                handleDrmSessionError(mediaPlayerError, exception)
            }
            exception is MediaCodec.CryptoException -> {
                handleCryptoError(mediaPlayerError, exception)
            }
            exception is AudioSink.ConfigurationException -> {
                // The three AudioSink branches append to the message, so the class-name prefix
                // above is kept.
                mediaPlayerError.code += "audioSyncConfiguration"
                mediaPlayerError.message += "message=${exception.message}"
            }
            exception is AudioSink.InitializationException -> {
                mediaPlayerError.code += "audioSyncInitialization"
                mediaPlayerError.message += "audioTrackState=${exception.audioTrackState}"
            }
            exception is AudioSink.WriteException -> {
                mediaPlayerError.code += "audioSyncWrite"
                mediaPlayerError.message += "errorCode=${exception.errorCode}"
            }
            exception is DecoderException -> {
                handleDecoderError(mediaPlayerError, exception)
            }
            exception is IllegalStateException -> {
                handleIllegalState(mediaPlayerError, exception)
            }
            exception is DecoderQueryException -> {
                mediaPlayerError.code += "decoderQuery"
                // The cause's class name is appended to the message; with no cause the text "null"
                // is appended.
                mediaPlayerError.message =
                    mediaPlayerError.message + exception.cause?.javaClass?.name
            }
            exception is MediaCryptoException -> {
                mediaPlayerError.code += "mediaCrypto"
            }
            exception is ExoTimeoutException -> {
                handleTimeoutError(mediaPlayerError, exception)
            }
            else -> {
                handleUnqualifiedError(mediaPlayerError, exception)
            }
        }
    }

    private fun handleSourceError(
        mediaPlayerError: MediaPlayerError,
        exception: IOException
    ) {

        // Handles the TYPE_SOURCE path. InvalidContentTypeException and
        // InvalidResponseCodeException are subclasses of HttpDataSourceException, which in turn is
        // a DataSourceException. The specific cases must therefore stay above the general ones, or
        // they would be swallowed by the wider branches.
        mediaPlayerError.code += "source:"
        mediaPlayerError.exception = exception
        mediaPlayerError.message = exception::class.java.name + "#"

        when (exception) {
            is BehindLiveWindowException -> {
                mediaPlayerError.code += "behindLiveWindow"
                mediaPlayerError.retryAction = RetryAction.Stop
            }
            is InvalidContentTypeException -> {
                mediaPlayerError.code += "invalidContentType"
                mediaPlayerError.message =
                    "contentType=${exception.contentType} type=${exception.type}"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("uri", exception.dataSpec.uri.toString())
                }
            }
            is InvalidResponseCodeException -> {
                // errorLocation must be set before the call, because handleInvalidResponseCode
                // picks the VPN/Skip outcome only for SOURCE.
                mediaPlayerError.errorLocation = ErrorLocation.SOURCE
                handleInvalidResponseCode(mediaPlayerError, exception)
            }
            is HttpDataSourceException -> {
                mediaPlayerError.code += "httpDataSource"
                mediaPlayerError.message =
                    "type=${exception.type} cause=${exception.cause?.javaClass?.name}"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("uri", exception.dataSpec.uri.toString())
                }
            }
            is ParserException -> {
                mediaPlayerError.code += "parser"
            }
            is DashManifestStaleException -> {
                mediaPlayerError.code += "dashManifestStale"
            }
            is DataSourceException -> {
                mediaPlayerError.code += "dataSource"
                // Reason 2008 is printed as "reason=position out of range"; any other reason is
                // printed as its number, for example "reason=2000".
                mediaPlayerError.message = "reason=" + if (exception.reason == 2008) {
                    "position out of range"
                } else {
                    exception.reason
                }
            }
            is UnexpectedLoaderException -> {
                //TODO : Study this case
                mediaPlayerError.code += "unexpectedLoader"
                mediaPlayerError.message = "message=" + exception.message
            }
            is DrmSessionException -> {
                handleDrmSessionError(mediaPlayerError, exception)
            }
            is EOFException -> {
                // Can occurs when stream can be read but no more data.
                mediaPlayerError.code += "endOfStreamException"
                mediaPlayerError.isContentError = true
            }
            else -> {
                handleUnqualifiedError(mediaPlayerError, exception)
            }
        }

    }

    private fun handleUnexpectedError(
        mediaPlayerError: MediaPlayerError,
        exception: RuntimeException
    ) {

        // Handles the TYPE_UNEXPECTED path; a space rather than "#" separates the class name from
        // later message text. MediaCodec.CodecException extends IllegalStateException, so it must
        // be tested before the IllegalStateException branch. CryptoException is checked first of
        // all.
        mediaPlayerError.code += "unexpected:"
        mediaPlayerError.exception = exception

        mediaPlayerError.message += exception::class.java.name + " "

        when {

            exception is MediaCodec.CryptoException -> {
                handleCryptoError(mediaPlayerError, exception)
            }
            exception is MediaCodec.CodecException -> {
                mediaPlayerError.code += "codec"
                mediaPlayerError.message = "errorCode=${exception.errorCode}"
                mediaPlayerError.metadata = Bundle().apply {
                    putString("diagnostic", exception.diagnosticInfo)
                }
            }
            exception is IllegalArgumentException -> {
                handleIllegalArgument(mediaPlayerError, exception)
            }
            exception is IllegalStateException -> {
                handleIllegalState(mediaPlayerError, exception)
            }
            exception is ExoTimeoutException -> {
                handleTimeoutError(mediaPlayerError, exception)
            }
            else -> {
                handleUnqualifiedError(mediaPlayerError, exception)
            }
        }

    }

    private fun handleUnqualifiedError(mediaPlayerError: MediaPlayerError, exception: Exception?) {
        // Fallback for every exception no other branch recognises. It is the only place in this
        // class that calls reportError; the classified branches only fill in fields. A null
        // exception gets just the code segment and is not reported. Otherwise the message gains
        // "#" plus the cause's class name, or "#null" when there is no cause.
        mediaPlayerError.code += "unqualified"
        exception?.let {
            mediaPlayerError.message += "#" + exception.cause?.javaClass?.name
            reportError(mediaPlayerError, it)
        }
    }

    private fun reportError(mediaPlayerError: MediaPlayerError, exception: Exception) {
        mediaErrorTracker.onPlayerErrorWithCause(mediaPlayerError, exception)
    }
    /**
     *
     * <pre>
     * en: Handle exoplayer error by translating them to an easy to analyse object
     * fr: Gère les exceptions exoplayer en les traduisant avec un objet facilement analysable
     *
     * @param mediaPlayerError en: Player error | fr: Exception liée au lecteur
     * @param hasNetwork en: Indicate if an active internet connexion exists | fr: Indique si une connexion internet est active
     * @param exception: The exception to handle | L'exception à traiter
     * </pre>
     */
    fun handlePlayerError(mediaPlayerError: MediaPlayerError, hasNetwork: Boolean, exception: Exception?) {

        // The stream is attached before any branch, so errors raised while offline carry it too.
        mediaPlayerError.mediaStream = mediaStream
        // This is the exception already stored on the error, not the parameter, and the two may
        // differ. The handlers below overwrite mediaPlayerError.exception with the exception they
        // classify.
        val playerException = mediaPlayerError.exception

        // No network takes precedence over any exception: the error becomes NETWORK with Dismiss,
        // and the exception is neither examined nor reported.
        if (!hasNetwork) {
            mediaPlayerError.retryAction = RetryAction.Dismiss
            mediaPlayerError.errorType = MediaPlayer.PlayerError.NETWORK
            mediaPlayerError.code += "noNetwork"
        } else {

            // Only errors that already carry a player exception are analysed
            if (playerException != null) {

                when (exception) {
                    is ExoPlaybackException -> {
                        handlePlaybackError(mediaPlayerError, exception)
                    }
                    is PlayerAccessException -> {

                        // The whole code is replaced, not appended to.
                        mediaPlayerError.code = "unableToGetCurrentWindow"
                        mediaPlayerError.message = exception.javaClass.name
                    }
                    else -> {
                        // The device-limit test looks at the stored exception rather than the
                        // parameter. A match sets MAX_DEVICES but leaves retryAction unchanged,
                        // unlike the DRM-session branch, which also sets Skip.
                        if (ExoMediaPlayer.isMaxDevicesError(playerException)) {
                            mediaPlayerError.errorType = MediaPlayer.PlayerError.MAX_DEVICES
                            mediaPlayerError.code = "maxDevice"
                            mediaPlayerError.message = "source=main"
                        } else if (exception is PlaybackException) {
                            handlePlaybackException(mediaPlayerError, exception)
                        } else if (exception != null) {
                            handleUnqualifiedError(mediaPlayerError, exception)
                        }
                    }
                }

            }
        }
    }

    /**
     * <pre>
     * Mostly handle a drm session manager error before presenting it
     *
     * @param mediaPlayerError en: The object on which whe create error description | fr: L'objet ont où on fait la description de l'erreur
     * @param drmSessionCauseException en: The exceptio to be reported and analyzed | L'exception à analiser et à reporter
     * </pre>
     */
    fun handleDrmError(mediaPlayerError: MediaPlayerError, drmSessionCauseException: Exception) {

        // Public, and also called from handleDrmSessionError with the session's cause. The stored
        // exception is replaced by that cause.
        mediaPlayerError.exception = drmSessionCauseException

        when (drmSessionCauseException) {
            is KeysExpiredException -> {
                mediaPlayerError.code += "keyExpired"
                mediaPlayerError.retryAction = RetryAction.Ignore
            }
            is MissingSchemeDataException -> {
                mediaPlayerError.code += "missingSchemeData"
                mediaPlayerError.message = "message=" + drmSessionCauseException.message
                mediaPlayerError.retryAction = RetryAction.Reload
            }
            is InvalidResponseCodeException -> {
                mediaPlayerError.errorLocation = ErrorLocation.DRM
                handleInvalidResponseCode(mediaPlayerError, drmSessionCauseException)
            }
            is UnsupportedSchemeException -> {
                // Assigns rather than appends, so a "drm:" prefix built earlier is lost.
                mediaPlayerError.code = "unsupportedScheme"
            }
            is DeniedByServerException -> {
                mediaPlayerError.code += "deniedByServer"
            }
            is NotProvisionedException -> {
                mediaPlayerError.code += "notProvisioned"
            }
            is ResourceBusyException -> {
                // Only if no more resource available. for example hardware keys
                mediaPlayerError.code += "resourceBusy"
            }
            is MediaDrmStateException -> {
                handleMediaDrmState(mediaPlayerError, drmSessionCauseException)
            }
            is MediaDrmCallbackException -> {
                handleKeyError(mediaPlayerError, drmSessionCauseException)
            }
            is MediaDrmResetException -> {
                mediaPlayerError.code += "mediaDrmReset"
            }
            else -> {
                // NoDrmSchemeException and the two provisioning exceptions belong to
                // android.media.MediaPlayer from API 26 (O). The SDK check sits first in each
                // condition, so these type tests only run on O and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drmSessionCauseException is NoDrmSchemeException ) {
                    mediaPlayerError.code += "noDrmScheme"
                    mediaPlayerError.message = "message=" + drmSessionCauseException.message
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drmSessionCauseException is ProvisioningNetworkErrorException) {
                    mediaPlayerError.code += "provisioningNetworkError"
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drmSessionCauseException is ProvisioningServerErrorException) {
                    // Provisioning server errors leave the code as it was, with nothing appended.
                    mediaPlayerError.code = "" + mediaPlayerError.code

                } else if (drmSessionCauseException is IllegalArgumentException) {
                    handleIllegalArgument(mediaPlayerError, drmSessionCauseException)
                    mediaPlayerError.retryAction = RetryAction.Ignore
                } else {
                    handleUnqualifiedError(mediaPlayerError, drmSessionCauseException)
                }
            }
        }

    }

    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
        super.onAudioSinkError(eventTime, audioSinkError)
        // Every sink error adds one to the counter; the exception itself is not inspected here.
        audioSinkCounter.recordError()
    }

    /**
     * <pre>
     * en: Counts audio underruns, see [audioUnderrunCounter]
     * fr: Compte les underruns audio, voir [audioUnderrunCounter]
     * </pre>
     */
    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        audioBufferSize: Int,
        audioBufferMinSize: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        super.onAudioUnderrun(eventTime, audioBufferSize, audioBufferMinSize, elapsedSinceLastFeedMs)
        audioUnderrunCounter.recordError()
    }

    /**
     * This method catches all videos frames that where dropped during the playback
     *
     * Ce méthode intercepte toutes les images video droppées lors de la lecture
     */
    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        super.onDroppedVideoFrames(eventTime, droppedFrames, elapsedMs)
        // The count for this batch is passed on, so a callback reporting 12 dropped frames records
        // 12 at once.
        droppedFramesCounter.recordError(droppedFrames)
    }

    /**
     * This method cleans counters in case of state == [Player.STATE_IDLE] or [Player.STATE_ENDED]
     */
    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {

        super.onPlaybackStateChanged(eventTime, state)

        // Each counter's reset is called when playback goes idle or ends. Other states, such as
        // buffering, leave the counters as they are.
        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            audioSinkCounter.reset()
            audioUnderrunCounter.reset()
            droppedFramesCounter.reset()
            frameOffsetCounter.reset()
            lowBandwidthCounter.reset()
        }
    }

    override fun onVideoFrameProcessingOffset(
        eventTime: AnalyticsListener.EventTime,
        totalProcessingOffsetUs: Long,
        frameCount: Int
    ) {
        super.onVideoFrameProcessingOffset(eventTime, totalProcessingOffsetUs, frameCount)

        // The batch's frameCount is what gets recorded.
        frameOffsetCounter.recordError(frameCount)
    }

    /**
     * Records a low bandwidth event.
     *
     * Enregistre un évènement de faible bande passante
     */
    fun reportLowBandwidth() {
        // No analytics callback drives this counter, so callers invoke this method themselves when
        // they detect low bandwidth.
        lowBandwidthCounter.recordError()
    }

    /**
     * Reports manually created error
     *
     * Rapporte une erreur manuellement crée
     */
    fun report(mediaPlayerError: MediaPlayerError) {
        // Bypasses all classification: the error is forwarded exactly as built, through
        // onPlayerError, with no cause attached.
        mediaErrorTracker.onPlayerError(mediaPlayerError)
    }

    fun reportStreamNotFound(statusCode: Int, model: HttpUrl?) {
        // A request for a given stream ended to a 404 error
        val trackType = when {
            // The URL is lowercased and tested in order: video, then audio, then manifest. A path
            // containing "Fragments(Video=2000)" yields "video". A null url becomes the text
            // "null" and yields "".
            model.toString().lowercase(Locale.getDefault()).contains("fragments(video") -> "video"
            model.toString().lowercase(Locale.getDefault()).contains("fragments(audio") -> "audio"
            model.toString().lowercase(Locale.getDefault()).contains("manifest") -> "manifest"
            else -> ""
        }
        val bundle = Bundle()
        // Protection and protocol are added only when a stream has been set through
        // setMediaStream.
        mediaStream?.let { stream ->
            bundle.putString("protection", stream.streamProtection.name)
            bundle.putString("protocol", stream.streamProtocol.name)
        }
        bundle.putString("url", model.toString())
        // Sent through report as a NON_FATAL "stream404" error, with the track type as its
        // message.
        report(
            MediaPlayerError(
                code = "stream404",
                message = trackType,
                metadata = bundle,
                criticality = ErrorType.NON_FATAL
            )
        )
    }

    fun setMediaStream(value: MediaStream?) {
        // The same value goes to the reporter and to all five counters, so errors and counter
        // reports refer to the same stream. Passing null clears it everywhere.
        mediaStream = value
        audioSinkCounter.setStream(value)
        audioUnderrunCounter.setStream(value)
        droppedFramesCounter.setStream(value)
        frameOffsetCounter.setStream(value)
        lowBandwidthCounter.setStream(value)
    }
}
