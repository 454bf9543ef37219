package com.dalrera.android.tv.v2.model

import android.os.Bundle
import androidx.annotation.StringRes
import app.glide.R
import errors.ErrorCodes
import media.player.MediaPlayer

/**
 * Represent en Error comming from the MediaPlayer.
 */
data class MediaPlayerError(
    /** Code of the error, to permit identify easily a specif problem */
    var code: String = "",
    /** Message of the error. */
    var message: String = "",
    /** MediaStream linked to the error. Can be null if there is no stream inked to the error */
    var mediaStream: MediaStream? = null,
    /** Exception linked to the error. Can be null if there is no exception linked to the error */
    var exception: Exception? = null,
    /** Medadata associated with the error. Can be null if there is no metadata */
    var metadata: Bundle? = null,
    /** Criticity of the error, allow to pilate plugin actions after an error */
    var criticality: ErrorType,
    /** True if the error is a content or a service issue
     * (for instance, if the stream is not found) */
    var isContentError: Boolean = false,
    /** the type of the error. by default, a player error */
    var errorType: MediaPlayer.PlayerError = MediaPlayer.PlayerError.PLAYER,
    /** Location of the error */
    var errorLocation: ErrorLocation = ErrorLocation.UNKNOWN,
    /** Asked action after the error */
    var retryAction: RetryAction? = null,
    /** Playback error code */
    var playbackErrorCode: Int? = null
) {

    /**
     * Callable without an instance; the result depends only on the type, not on the code or
     * playbackErrorCode fields of an error.
     */
    companion object {
        /**
         * Get the error code base on the error type
         */
        fun getErrorCode(errorType: MediaPlayer.PlayerError): Int {
            // Only these five types have a dedicated code; every other type, including PLAYER, the
            // default errorType of MediaPlayerError, maps to ErrorCodes.DEFAULT.
            return when (errorType) {
                MediaPlayer.PlayerError.NETWORK -> ErrorCodes.NETWORK
                MediaPlayer.PlayerError.COUNTRY -> ErrorCodes.COUNTRY
                MediaPlayer.PlayerError.VPN -> ErrorCodes.VPN
                MediaPlayer.PlayerError.HDCP_CAPABILITIES -> ErrorCodes.HDCP_CAPABILITIES
                MediaPlayer.PlayerError.DEVICE_NOT_AUTHORIZED -> ErrorCodes.DEVICE_NOT_AUTHORIZED
                else -> ErrorCodes.DEFAULT
            }
        }

        /**
         * The message shown for an error of [errorType]: no network, an expired session, a
         * content refused to the account or the country, the device limit, protected video this
         * device cannot play, else the generic playback message.
         */
        @StringRes
        fun resolveErrorString(errorType: MediaPlayer.PlayerError): Int {
            return when (errorType) {
                MediaPlayer.PlayerError.NETWORK -> R.string.network_error
                MediaPlayer.PlayerError.TOKEN_EXPIRED -> R.string.authent_error_token
                MediaPlayer.PlayerError.VPN -> R.string.account_error_f5_forbidden
                MediaPlayer.PlayerError.COUNTRY -> R.string.account_error_bad_country
                MediaPlayer.PlayerError.MAX_DEVICES -> R.string.max_devices_error
                MediaPlayer.PlayerError.DRM,
                MediaPlayer.PlayerError.HDCP_CAPABILITIES,
                MediaPlayer.PlayerError.DEVICE_NOT_AUTHORIZED -> R.string.gen8_error_drm_unavailable
                else -> R.string.gen8_error_media_stream
            }
        }
    }
}
