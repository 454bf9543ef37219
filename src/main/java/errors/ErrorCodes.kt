package errors

/**
 * Error codes shown with a player error (MediaPlayerError.getErrorCode): one per error type that has
 * its own code, DEFAULT for every other.
 */
object ErrorCodes {
    const val DEFAULT = 1000
    const val NETWORK = 1001
    const val COUNTRY = 1002
    const val VPN = 1003
    const val HDCP_CAPABILITIES = 1004
    const val DEVICE_NOT_AUTHORIZED = 1005
}
