/*
 * Holds a channel's EPG id, title, logo URL and cast flag. It writes them to a Parcel as three
 * strings plus an int, and reads them back in the same order. The !! asserts mean each string must
 * have been written non-null, or reading throws.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

data class PlayableItemChannel(val channelEpgId: String, val title: String, val logoUrl: String, val canCast: Boolean) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlayableItemChannel> = Creator()

    }

    class Creator : Parcelable.Creator<PlayableItemChannel> {
        override fun createFromParcel(parcel: Parcel): PlayableItemChannel {
            return PlayableItemChannel(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PlayableItemChannel?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelEpgId)
        out.writeString(title)
        out.writeString(logoUrl)
        // The boolean travels as an int, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        out.writeInt(if (this.canCast) 1 else 0)
    }

}
