/*
 * Holds a thematic id and name and parcels them as two strings, id first and then name.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

data class ChannelThematic(val id: String, val name: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ChannelThematic> {
        override fun createFromParcel(parcel: Parcel): ChannelThematic {
            // Reads id and then name, matching writeToParcel; a null string in either slot makes
            // !! throw NullPointerException.
            return ChannelThematic(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ChannelThematic?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChannelThematic) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Combines the two fields that equals compares, so equal thematics hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }
}
