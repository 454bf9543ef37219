/*
 * Describes an SI code entry with a title, optional texts and images, and activation data, and
 * carries it through a Parcel. Strings go through writeString and readString, which encode null
 * themselves, so the optional fields need no presence flag. The single Boolean is written as a 1/0
 * int. writeToParcel and createFromParcel must list the fields in the same order, because the
 * parcel holds no field names.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

class TviSiCodeContent(
    val siCode: String,
    val title: String,
    val description: String?,
    val logoUrl: String?,
    val image169url: String?,
    val toActivate: Boolean,
    val activationUrl: String?,
    val activationQRCode: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TviSiCodeContent) return false

        if (siCode != other.siCode) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (logoUrl != other.logoUrl) return false
        if (image169url != other.image169url) return false
        if (toActivate != other.toActivate) return false
        if (activationUrl != other.activationUrl) return false
        if (activationQRCode != other.activationQRCode) return false

        return true
    }

    /**
     * Folds the fields in declaration order with the usual 31 multiplier, using 0 for a null and
     * 1/0 for the Boolean, so objects equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = siCode.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (logoUrl?.hashCode() ?: 0)
        result = 31 * result + (image169url?.hashCode() ?: 0)
        result = 31 * result + (if (toActivate) 1 else 0)
        result = 31 * result + (activationUrl?.hashCode() ?: 0)
        result = 31 * result + (activationQRCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TviSiCodeContent(" +
                "siCode=$siCode, " +
                "title=$title, " +
                "description=$description, " +
                "logoUrl=$logoUrl, " +
                "image169url=$image169url, " +
                "toActivate=$toActivate, " +
                "activationUrl=$activationUrl, " +
                "activationQRCode=$activationQRCode" +
                ")"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(siCode)
        out.writeString(title)
        out.writeString(description)
        out.writeString(logoUrl)
        out.writeString(image169url)
        // The Boolean sits between the image and activation strings. Any nonzero int read back at
        // this spot becomes true.
        out.writeInt(if(toActivate) 1 else 0)
        out.writeString(activationUrl)
        out.writeString(activationQRCode)
    }

    companion object CREATOR : Parcelable.Creator<TviSiCodeContent> {

        /**
         * siCode and title are non-null in the constructor, so the reader asserts them with !!. A
         * parcel holding null in either spot throws a NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): TviSiCodeContent {
            return TviSiCodeContent(
                siCode = parcel.readString()!!,
                title = parcel.readString()!!,
                description = parcel.readString(),
                logoUrl = parcel.readString(),
                image169url = parcel.readString(),
                toActivate = parcel.readInt() != 0,
                activationUrl = parcel.readString(),
                activationQRCode = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TviSiCodeContent?> {
            return arrayOfNulls(size)
        }
    }

}
