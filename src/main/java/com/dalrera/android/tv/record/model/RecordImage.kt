/*
 * Holds one image entry of a record and flattens it into an Android Parcel, with
 * RecordImageCreator reading the fields back in the same order: url, format, then the optional
 * withTitle flag.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Description of an image
 */
data class RecordImage(
    /**
     * URL where the image is available
     */
    val url: String,
    /**
     * Format of the image
     */
    val format: String,
    /**
     * If the image includes title
     */
    val withTitle: Boolean?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(format)
        // The nullable Boolean gets a presence marker first: 0 means null, otherwise 1 followed by
        // 1 for true or 0 for false, so true is written as 1, 1.
        if (withTitle == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (withTitle) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecordImage> = RecordImageCreator()
    }

    class RecordImageCreator : Parcelable.Creator<RecordImage> {
        override fun createFromParcel(source: Parcel): RecordImage {
            return RecordImage(
                source.readString()!!,
                source.readString()!!,
                if (source.readInt() == 0) null else source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RecordImage?> {
            return arrayOfNulls(size)
        }
    }
}
