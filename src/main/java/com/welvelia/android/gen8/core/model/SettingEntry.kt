/*
 * Parcelable pair of an entry id and a string resource id for its label. Both are written as ints
 * and read back in the same order.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

data class SettingEntry(val entryId: Int, @StringRes val labelResId: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        // Write order must match the creator's read order. Because both values are ints, a
        // mismatch would silently swap id and label without any error.
        writeInt(entryId)
        writeInt(labelResId)
    }

    class ParcelCreator : Parcelable.Creator<SettingEntry> {
        override fun createFromParcel(parcel: Parcel): SettingEntry = parcel.run {
            SettingEntry(readInt(), readInt())
        }

        override fun newArray(size: Int): Array<SettingEntry?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingEntry> = ParcelCreator()
    }
}
