package com.dalrera.android.tv.v2.model

/**
 * Retry action is the action that ask the service to keep the mediasession alive
 * and retry to play after a defined time.
 */
sealed class RetryAction {

    /**
     * Cancel the retry
     */
    object Cancel : RetryAction()

    /**
     * Keep the current position and reload all the mediastream described into the crafter.
     */
    object Reload : RetryAction()

    /**
     * Skip to next tracks described into the media playlist with continuous launchers.
     */
    object Skip : RetryAction()

    /**
     * Ignore the error, do nothing
     */
    object Ignore : RetryAction()

    /**
     * Stop the player
     */
    object Stop : RetryAction()

    /**
     * Release the given codec
     */
    data class ReleaseCodec(val mediaCodecName: String) : RetryAction()

    /**
     * Ask for add the given codec to black list
     */
    data class BlacklistCodec(val mediaCodecName: String) : RetryAction()

    /**
     * Dismisss the error
     */
    object Dismiss : RetryAction()
}
