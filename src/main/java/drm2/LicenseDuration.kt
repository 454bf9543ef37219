package drm2

/**
 * The remaining durations of a DRM licence, in seconds, in the order Widevine reports them: how
 * long until the licence itself expires, then how long the content may still be played. Either
 * may be C.TIME_UNSET when unknown.
 */
data class LicenseDuration(val expiryDurationSec: Long, val playbackDurationSec: Long)
