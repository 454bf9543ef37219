/*
 * Describes a store with its images, optional theme and adult flag, and round-trips it through a
 * Parcel. The write and read paths mirror each other field by field; images go as a count plus
 * each Image's parcel data, and the theme is nested using StoreTheme's own writer and CREATOR.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Store
 *
 * @property id of the Store
 * @property name of the Store
 * @property type of the Store
 * @property images of the Store
 * @property theme of the Store
 * @property isAdult determined if the store is adult content
 */
data class Store(
    val id: String,
    val name: String,
    val type: String,
    val images: List<Image>,
    val theme: StoreTheme?,
    val isAdult: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(type)
        dest.writeInt(images.size)
        images.forEach { it.writeToParcel(dest, flags) }
        // A leading 0 or 1 tells the reader whether StoreTheme data follows, since a null theme
        // writes nothing else.
        if (theme == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            theme.writeToParcel(dest, flags)
        }
        // The boolean is stored as int 1 or 0, and on read any non-zero value becomes true.
        dest.writeInt(if (isAdult) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Store> = object : Parcelable.Creator<Store> {
            override fun createFromParcel(source: Parcel): Store {
                // id, name and type must be non-null strings; a null read throws here.
                val id = source.readString()!!
                val name = source.readString()!!
                val type = source.readString()!!
                val images = mutableListOf<Image>()
                repeat(source.readInt()) {
                    images.add(Image.CREATOR.createFromParcel(source))
                }
                val theme = if (source.readInt() == 0) {
                    null
                } else {
                    StoreTheme.CREATOR.createFromParcel(source)
                }
                val isAdult = source.readInt() != 0
                return Store(id, name, type, images, theme, isAdult)
            }

            override fun newArray(size: Int): Array<Store?> {
                return arrayOfNulls(size)
            }
        }
    }
}
