package licensekeys

import android.net.Uri

/**
 * An offline licence kept for a stream: its key set id, the time it expires at ([expiry], epoch
 * milliseconds) and the playback duration it was granted for.
 */
class LicenseCacheEntry(
    val mediaStreamUri: Uri,
    val keySetId: ByteArray,
    val expiry: Long,
    val playbackDurationMillis: Long
)
