/*
 * Holds a season's identity, text, images and optional sequence, and writes them to a Parcel in
 * the exact order CREATOR reads them back. Images are stored as a count followed by each Image's
 * own parcel data, so Image's writer and CREATOR must stay symmetric.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Season
 *
 * @property id of the Season
 * @property title of the Season
 * @property description of the Season
 * @property images of the season
 * @property sequence of the Season
 */
data class Season(
        val id: String,
        val title: String,
        val description: String?,
        val images: List<Image>,
        val sequence: Int?,
        val collectionType: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeInt(images.size)
        images.forEach { it.writeToParcel(dest, flags) }
        // The argument block runs before the outer write, so a non-null sequence produces the flag
        // 1 followed by the value; sequence 0 writes 1, 0 and still reads back as 0, while null
        // writes only 0.
        dest.writeInt(if (sequence == null) 0 else {
            dest.writeInt(1)
            sequence
        })
        dest.writeString(collectionType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Season> = object : Parcelable.Creator<Season> {
            override fun createFromParcel(source: Parcel): Season {
                val id = source.readString()!!
                val title = source.readString()!!
                val description = source.readString()
                val images = mutableListOf<Image>()
                repeat(source.readInt()) {
                    images.add(Image.CREATOR.createFromParcel(source))
                }
                // The first int is the presence flag; a second int is read only when it is
                // non-zero.
                val sequenceNullableInt = source.readInt()
                val sequence = if (sequenceNullableInt == 0) { null } else { source.readInt() }
                val collectionType = source.readString()

                return Season(id, title, description, images, sequence, collectionType)
            }

            override fun newArray(size: Int): Array<Season?> {
                return arrayOfNulls(size)
            }
        }
    }
}
