/*
 * Holds a list of meta options with an optional SI code content and moves both through an Android
 * Parcel. writeToParcel writes the option count, then each option in list order, then a 1/0
 * presence flag followed by the content only when it is present. CREATOR.createFromParcel reads
 * the same fields back in the same order, so the two methods must change together. Equality and
 * hashing use both fields, with the list compared element by element in order.
 */
package com.dalrera.android.tv.tvi.model

import android.os.Parcel
import android.os.Parcelable

class TviOptionSiCode(
    val metaOptions: List<TviMetaOption>,
    val siCodeContent: TviSiCodeContent?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TviOptionSiCode) return false

        if (metaOptions != other.metaOptions) return false
        if (siCodeContent != other.siCodeContent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = metaOptions.hashCode()
        result = 31 * result + (siCodeContent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TviOptionSiCode(metaOptions=$metaOptions, siCodeContent=$siCodeContent)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(metaOptions.size)
        metaOptions.forEach {
            it.writeToParcel(out, flags)
        }
        if (siCodeContent != null) {
            out.writeInt(1)
            siCodeContent.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }
    }

    /**
     * The companion is named CREATOR so the framework finds it as the class's static CREATOR field
     * when rebuilding the object.
     */
    companion object CREATOR : Parcelable.Creator<TviOptionSiCode> {

        override fun createFromParcel(parcel: Parcel): TviOptionSiCode {
            val metaOptions = mutableListOf<TviMetaOption>()
            // A count of zero gives an empty list, and repeat also runs no times for a negative
            // count.
            val metaOptionSize = parcel.readInt()
            repeat(metaOptionSize) {
                val metaOption = TviMetaOption.CREATOR.createFromParcel(parcel)
                metaOptions.add(metaOption)
            }

            // Any nonzero flag means a content follows, matching the 1 written above; on 0 nothing
            // more is read.
            val siCodeContent = if (parcel.readInt() != 0) {
                TviSiCodeContent.CREATOR.createFromParcel(parcel)
            } else null

            return TviOptionSiCode(
                metaOptions = metaOptions,
                siCodeContent = siCodeContent
            )
        }

        override fun newArray(size: Int): Array<TviOptionSiCode?> {
            return arrayOfNulls(size)
        }
    }

}
