/*
 * Holds a radio stream's drm, format and URL, and parcels them as three strings in that order.
 * Only url is public, but drm and format still travel through the parcel and appear in toString.
 */
package com.dalrera.android.tv.radio.model

import android.os.Parcel
import android.os.Parcelable

data class RadioStream(
        private val drm: String,
        private val format: String,
        val url: String
) : Parcelable {

    class RadioStreamCreator : Parcelable.Creator<RadioStream> {
        /**
         * The reading order matches writeToParcel, and a null string here throws at the !!.
         */
        override fun createFromParcel(p: Parcel): RadioStream = RadioStream(
                p.readString()!!,
                p.readString()!!,
                p.readString()!!
        )

        override fun newArray(size: Int): Array<RadioStream?> = arrayOfNulls(size)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(drm)
        out.writeString(format)
        out.writeString(url)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "RadioStream(drm=$drm, format=$format, url=$url)"
    }

    companion object CREATOR : Parcelable.Creator<RadioStream> by RadioStreamCreator()
}
