/*
 * Models the parts of an FAQ answer as a sealed hierarchy of title, description and button items,
 * each Parcelable so lists of them can pass through Android parcels. Each subclass writes its
 * strings in field order, and its CREATOR reads them back in that same order. The two sides must
 * stay in step, since a parcel carries no field names.
 */
package com.dalrera.android.tv.faq.model

import android.os.Parcel
import android.os.Parcelable

sealed class FaqDetails : Parcelable {

    data class FaqDetailsTitle(val text: String) : FaqDetails() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqDetailsTitle> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsTitle {
                // readString() is nullable, and the !! assumes the value came from writeToParcel,
                // which only writes the non-null text.
                val text = parcel.readString()!!
                return FaqDetailsTitle(text)
            }

            /**
             * Required by Parcelable.Creator so arrays of this type can be unparcelled; the
             * entries start as null.
             */
            override fun newArray(size: Int): Array<FaqDetailsTitle?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    data class FaqDetailsDescription(val text: String) : FaqDetails() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqDetailsDescription> {
            override fun createFromParcel(parcel: Parcel): FaqDetailsDescription {
                val text = parcel.readString()!!
                return FaqDetailsDescription(text)
            }

            override fun newArray(size: Int): Array<FaqDetailsDescription?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }

    data class FaqDetailsButton(val text: String, val url: String) : FaqDetails() {
        // region Parcelable

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(text)
            dest.writeString(url)
        }

        /**
         * Used to populate the model from parcel data.
         */
        companion object CREATOR : Parcelable.Creator<FaqDetailsButton> {
            /**
             * Reads text and then url, mirroring writeToParcel. Reordering either side would swap
             * the two strings without any error, because both are plain strings.
             */
            override fun createFromParcel(parcel: Parcel): FaqDetailsButton {
                val text = parcel.readString()!!
                val url = parcel.readString()!!
                return FaqDetailsButton(text, url)
            }

            override fun newArray(size: Int): Array<FaqDetailsButton?> {
                return arrayOfNulls(size)
            }
        }
        // endregion
    }
}
