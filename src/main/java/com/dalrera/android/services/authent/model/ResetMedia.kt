/*
 * Parcelable value with an integer type and two strings. writeToParcel writes them to a Parcel,
 * and CREATOR rebuilds them through the protected Parcel constructor.
 */
package com.dalrera.android.services.authent.model

import android.os.Parcel
import android.os.Parcelable

import app.parc.request.StringUtils.emptyIfNull

open class ResetMedia(@JvmField val type: Int, @JvmField val value: String, @JvmField val notification: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(value)
        dest.writeString(notification)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other corrupts the restored values.
     */
    protected constructor(parcel: Parcel) : this(
        parcel.readInt(),
        emptyIfNull(parcel.readString()),
        emptyIfNull(parcel.readString())
    )

    companion object {
        const val TYPE_SMS = 1
        const val TYPE_MAIL = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<ResetMedia> {
            override fun createFromParcel(source: Parcel): ResetMedia {
                return ResetMedia(source)
            }

            override fun newArray(size: Int): Array<ResetMedia?> {
                // The slots start as null and are filled by the Parcel machinery.
                return arrayOfNulls(size)
            }
        }
    }

}
