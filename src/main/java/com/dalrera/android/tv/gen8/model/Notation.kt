/*
 * Carries a provider's press and audience ratings plus a description, and flattens them into a
 * Parcel so the object can pass through Android Parcelable transport. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order: provider enum name, a presence flag
 * with each rating, then the description.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.model2.ProviderType

/**
 * Content Notation
 *
 * @property source provider
 * @property pressRating float of Notation given by provider medias [Float]
 * @property spectatorRating rating given by audience [Float]
 * @property description content description [String]
 */
class Notation(
        val source: ProviderType,
        val pressRating: Float?,
        val spectatorRating: Float?,
        val description: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(source.name)
        // Each nullable rating is written as flag 1 then the float, or as a lone 0 when null; for
        // example pressRating 4.5f writes 1, 4.5f and a null rating writes only 0.
        pressRating?.also {
            dest.writeInt(1)
            dest.writeFloat(it)
        } ?: dest.writeInt(0)
        spectatorRating?.also {
            dest.writeInt(1)
            dest.writeFloat(it)
        } ?: dest.writeInt(0)
        dest.writeString(description)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notation> = object : Parcelable.Creator<Notation> {
            override fun createFromParcel(source: Parcel): Notation {
                // Throws if the stored name is null or matches no ProviderType constant.
                val provider = ProviderType.valueOf(source.readString()!!)
                val pressRating = if (source.readInt() != 0) source.readFloat() else null
                val spectatorRating = if (source.readInt() != 0) source.readFloat() else null
                return Notation(
                        provider,
                        pressRating,
                        spectatorRating,
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Notation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
