/*
 * Holds one channel image as a type and a URL and parcels them as two strings, type first.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

data class LiveImage(var type: String, var url: String) : Parcelable
{
    companion object CREATOR : Parcelable.Creator<LiveImage> {
        override fun createFromParcel(parcel: Parcel): LiveImage {
            // Channel writes and reads each LiveImage inline in its own parcel, so changing this
            // two-string layout changes Channel's format too. A null in either slot throws at !!.
            return LiveImage(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LiveImage?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveImage) return false

        if (type != other.type) return false
        if (url != other.url) return false

        return true
    }

    // type and url are var, so changing either one after the image is placed in a hash-based
    // collection changes its hash.
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(url)
    }
}
