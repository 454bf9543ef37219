/*
 * Holds a store's two optional color strings and writes them to a Parcel as two nullable strings,
 * homeColor first.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Theme of a [Store]
 *
 * @property homeColor home color
 * @property gradientColor gradient color
 */
data class StoreTheme(
    val homeColor: String?,
    val gradientColor: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(homeColor)
        dest.writeString(gradientColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreTheme> = object : Parcelable.Creator<StoreTheme> {
            override fun createFromParcel(source: Parcel): StoreTheme {
                // Kotlin evaluates arguments left to right, so the first string read becomes
                // homeColor, matching the write order.
                return StoreTheme(source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<StoreTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
}
