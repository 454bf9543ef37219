/*
 * Converts between this Room row and LicenseCacheEntry: the secondary constructor stores the
 * stream Uri as its string under url, and licenseCache parses it back with Uri.parse.
 */
package licensekeys

import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the licence_key_set table: one offline licence per stream URL.
 */
@Entity(tableName = "licence_key_set")
class LicenseKeyEntity(
    @PrimaryKey
    @ColumnInfo(name = "url")
    val key: String,
    @ColumnInfo(name = "offlineLicenseKeySetId")
    val offlineLicenseKeySetId: ByteArray,
    @ColumnInfo(name = "licenceValidityMs")
    val expiry: Long,
    @ColumnInfo(name = "licenseDurationMs")
    val licenseDurationMs: Long
) {
    constructor(licenseCache: LicenseCacheEntry) : this(
        licenseCache.mediaStreamUri.toString(),
        licenseCache.keySetId,
        licenseCache.expiry,
        licenseCache.playbackDurationMillis
    )

    /**
     * Built anew on each read; expiry and duration pass through unchanged.
     */
    val licenseCache: LicenseCacheEntry
        get() = LicenseCacheEntry(Uri.parse(key), offlineLicenseKeySetId, expiry, licenseDurationMs)
}
