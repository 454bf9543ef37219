package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Image
 *
 * @property url of the Image
 * @property format of the Image (ratio such as "16/9", "2/3" or "1/1")
 * @property withTitle whether the title is drawn in the image, null when unknown
 */
data class Image(
    val url: String,
    val format: String,
    val withTitle: Boolean? = null
) : Parcelable, Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(format)
        // Tri-state Boolean: null is a single 0, while true and false are 1 followed by 1 or 0.
        dest.writeInt(if (withTitle == null) 0 else {
            dest.writeInt(1)
            if (withTitle) 1 else 0
        })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            override fun createFromParcel(source: Parcel): Image {
                val url = source.readString()!!
                val format = source.readString()!!
                val withTitle = when (source.readInt()) {
                    0 -> null
                    else -> source.readInt() != 0
                }
                return Image(url, format, withTitle)
            }

            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
    }
}
