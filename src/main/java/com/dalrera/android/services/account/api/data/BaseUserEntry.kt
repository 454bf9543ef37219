/*
 * Carries a type string and a string-to-string map across an Android Parcel. writeToParcel writes
 * the type, then the map size, then each key followed by its value. The private parcel
 * constructor, called by CREATOR, reads them back in that order.
 */
package com.dalrera.android.services.account.api.data

import android.os.Parcel
import android.os.Parcelable
import app.parc.request.StringUtils
import java.util.HashMap

class BaseUserEntry : Parcelable {

    @JvmField
    val type: String

    @JvmField
    val userEntrySet: MutableMap<String, String>?

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // A null map is written as size 0, so it is read back as an empty map rather than null.
        dest.writeInt(userEntrySet?.size ?: 0)
        if (userEntrySet != null) {
            for (entry in userEntrySet.entries) {
                val key = entry.key
                val value = entry.value
                dest.writeString(key)
                dest.writeString(value)
            }
        }
    }

    private constructor(parcel: Parcel) {
        type = StringUtils.emptyIfNull(parcel.readString())
        val size = parcel.readInt()
        this.userEntrySet = HashMap(size)
        (0 until size).forEach {
            val key = parcel.readString()
            val value = parcel.readString()
            // A pair with a null key is skipped, so the rebuilt map can hold fewer entries than
            // the size that was read.
            if (key != null) {
                userEntrySet[key] = StringUtils.emptyIfNull(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseUserEntry> = object : Parcelable.Creator<BaseUserEntry> {
            override fun createFromParcel(source: Parcel): BaseUserEntry {
                return BaseUserEntry(source)
            }

            override fun newArray(size: Int): Array<BaseUserEntry?> = arrayOfNulls(size)
        }
    }
}
