package drm2

/**
 * The remaining durations of a DRM licence, in seconds, as Widevine reports them: how long the
 * content may still be played, and how long until the licence itself expires. Either may be
 * C.TIME_UNSET when unknown.
 */
data class LicenseDuration(val playbackDurationSec: Long, val expiryDurationSec: Long)
