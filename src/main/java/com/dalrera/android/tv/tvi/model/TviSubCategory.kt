/*
 * Represents a subcategory with a code, a label, its meta options, an optional adult-content flag
 * and an optional picture URL, and carries it through a Parcel. Fields are written and read in one
 * fixed order: two strings, the option count and options, the adult-content presence and value,
 * and the picture URL. Equality and hashing cover all five fields.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

class TviSubCategory(
    val code: String,
    val label: String,
    val metaOptions: List<TviMetaOption>,
    val adultContent: Boolean?,
    val picUrl: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TviSubCategory) return false

        if (code != other.code) return false
        if (label != other.label) return false
        if (metaOptions != other.metaOptions) return false
        if (adultContent != other.adultContent) return false
        if (picUrl != other.picUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + metaOptions.hashCode()
        result = 31 * result + (adultContent?.hashCode() ?: 0)
        result = 31 * result + (picUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TviSubCategory(" +
                "code=$code, " +
                "label=$label, " +
                "metaOptions=$metaOptions, " +
                "adultContent=$adultContent, " +
                "picUrl=$picUrl" +
                ")"
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(code)
        out.writeString(label)

        out.writeInt(metaOptions.size)
        // Each option writes itself in turn, and the count written just before tells the reader
        // how many to rebuild.
        metaOptions.forEach { it.writeToParcel(out, flags) }

        // A nullable Boolean takes two ints, presence then value: true writes 1,1, false writes
        // 1,0, and null writes only 0.
        if (adultContent != null) {
            out.writeInt(1)
            out.writeInt(if (adultContent) 1 else 0)
        } else {
            out.writeInt(0)
        }
        out.writeString(picUrl)
    }

    companion object CREATOR : Parcelable.Creator<TviSubCategory> {

        override fun createFromParcel(parcel: Parcel): TviSubCategory {
            // code and label were written from non-null fields, and !! throws if the parcel holds
            // null in either spot.
            val code = parcel.readString()!!
            val label = parcel.readString()!!

            val metaOptions = mutableListOf<TviMetaOption>()
            val metaOptionsSize = parcel.readInt()
            repeat(metaOptionsSize) {
                val metaOption = TviMetaOption.CREATOR.createFromParcel(parcel)
                metaOptions.add(metaOption)
            }

            // The value int is read only when the presence int is nonzero, so null consumes one
            // int and a set flag consumes two, keeping picUrl aligned.
            val adultContent = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val picUrl = parcel.readString()

            return TviSubCategory(
                code = code,
                label = label,
                metaOptions = metaOptions,
                adultContent = adultContent,
                picUrl = picUrl
            )
        }

        override fun newArray(size: Int): Array<TviSubCategory?> {
            return arrayOfNulls(size)
        }
    }
}
