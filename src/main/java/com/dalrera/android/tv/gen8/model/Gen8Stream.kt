package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Stream of a content offer or trailer
 *
 * @property drm protection of the stream ("CLEAR", "WIDEVINE", "PLAYREADY", ...)
 * @property format of the stream ("dash", "hls", "mp4", ...)
 * @property url of the stream
 */
data class Gen8Stream(
    val drm: String,
    val format: String,
    val url: String
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(drm)
        dest.writeString(format)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Gen8Stream> = object : Parcelable.Creator<Gen8Stream> {
            override fun createFromParcel(source: Parcel): Gen8Stream {
                // Read in write order: drm, format, then url.
                return Gen8Stream(source.readString()!!, source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<Gen8Stream?> {
                return arrayOfNulls(size)
            }
        }
    }
}
