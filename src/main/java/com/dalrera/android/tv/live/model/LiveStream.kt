/*
 * Holds one live stream's DRM, format and URL, plus an optional bitrate, definition and CAS
 * details, and passes it between Android components as a Parcelable. Equality, hashing and
 * toString each cover all eight fields, so two instances with the same values are interchangeable
 * in collections and list comparisons. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order, because a Parcel stores no field names.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class LiveStream(val drm: String, val format: String, val url: String, private val bitrate: Int?, private val definition: String?, private val casId: String?, private val casProvider: String?, private val casServiceId: String?) : Parcelable {

    /**
     * Compares every field; two nullable fields count as equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveStream) return false

        if (drm != other.drm) return false
        if (format != other.format) return false
        if (url != other.url) return false
        if (bitrate != other.bitrate) return false
        if (definition != other.definition) return false
        if (casId != other.casId) return false
        if (casProvider != other.casProvider) return false
        if (casServiceId != other.casServiceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = drm.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + url.hashCode()
        // A null field adds 0, so it agrees with equals, which treats two nulls as equal.
        result = 31 * result + (bitrate?.hashCode() ?: 0)
        result = 31 * result + (definition?.hashCode() ?: 0)
        result = 31 * result + (casId?.hashCode() ?: 0)
        result = 31 * result + (casProvider?.hashCode() ?: 0)
        result = 31 * result + (casServiceId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LiveStream(drm=$drm, format=$format, url=$url, bitrate=$bitrate, definition=$definition, casId=$casId, casProvider=$casProvider, casServiceId=$casServiceId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(drm)
            writeString(format)
            writeString(url)
            // A nullable Int is written as a presence flag, then the value only when present:
            // bitrate 3000 writes 1 and then 3000, while null writes just 0.
            if (bitrate == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(bitrate)
            }
            writeString(definition)
            writeString(casId)
            writeString(casProvider)
            writeString(casServiceId)
        }
    }

    companion object CREATOR : Parcelable.Creator<LiveStream> {
        override fun createFromParcel(parcel: Parcel): LiveStream {

            // Kotlin evaluates arguments left to right, so the reads happen in write order; the
            // three non-null strings use !!, which throws if the parcel holds null at that
            // position.
            return LiveStream(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LiveStream?> {
            return arrayOfNulls(size)
        }
    }
}
