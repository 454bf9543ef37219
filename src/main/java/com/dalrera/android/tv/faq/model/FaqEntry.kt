/*
 * Models FAQ list rows as a sealed hierarchy: a header, an entry carrying nested FaqDetails, and
 * an entry pointing at a static key, all Parcelable. Each subclass writes its fields in a fixed
 * order that its CREATOR reads back in the same order. The details entry stores a count followed
 * by each nested item, so unparcelling rebuilds the list with its original length and order.
 */
package com.dalrera.android.tv.faq.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

sealed class FaqEntry : Parcelable {

    data class FaqHeaderEntry(val entryText: String) : FaqEntry() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqHeaderEntry> {
            override fun createFromParcel(parcel: Parcel): FaqHeaderEntry {
                val entryText = parcel.readString()!!
                return FaqHeaderEntry(entryText)
            }

            override fun newArray(size: Int): Array<FaqHeaderEntry?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    data class FaqDetailsEntry(val entryText: String, val key: String, val details: List<FaqDetails>) : FaqEntry() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
            dest.writeString(key)
            // The size goes first so createFromParcel knows how many nested items to read; for
            // example, two details write 2 and then two parcelables.
            dest.writeInt(details.size)
            details.forEach {
                // writeParcelable records each item's concrete class name, which lets the reader
                // recreate the right FaqDetails subclass.
                dest.writeParcelable(it, flags)
            }
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqDetailsEntry> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsEntry {
                val entryText = parcel.readString()!!
                val key = parcel.readString()!!
                val size = parcel.readInt()
                val details = ArrayList<FaqDetails?>(size).apply {
                    repeat(size) {
                        // FaqDetailsEntry's class loader is used to find the nested subclasses'
                        // CREATORs. readParcelable returns a nullable value, so the list is typed
                        // FaqDetails?.
                        add(parcel.readParcelable(FaqDetailsEntry::class.java.classLoader))
                    }
                }
                // This cast is unchecked and relies on every element written by writeToParcel
                // being non-null.
                @Suppress("UNCHECKED_CAST")
                return FaqDetailsEntry(entryText, key, details as List<FaqDetails>)
            }

            override fun newArray(size: Int): Array<FaqDetailsEntry?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    data class FaqStaticEntry(val entryText: String, val staticKey: String) : FaqEntry() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(entryText)
            dest.writeString(staticKey)
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqStaticEntry> {
            override fun createFromParcel(parcel: Parcel): FaqStaticEntry {
                val entryText = parcel.readString()!!
                val staticKey = parcel.readString()!!
                return FaqStaticEntry(entryText, staticKey)
            }

            override fun newArray(size: Int): Array<FaqStaticEntry?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }
}
