/*
 * Describes one offer of a product: five nullable id and type strings, a downloadable flag and a
 * list of streams. writeToParcel writes the strings, then the flag as 1 or 0, then the stream
 * count and each stream. createFromParcel reads these back in the identical order and hands each
 * stream to Gen8Stream's CREATOR. hasStreams is what PlayableItemOption checks, alongside
 * offerType, to pick a playable offer.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Gen8Stream

data class PlayableItemOptionOffer(val packId: String?
                                   , val svodId: String?, val offerId: String?
                                   , val offerType: String?, val rentingType: String?
                                   , val downloadable: Boolean, val streams: List<Gen8Stream>) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlayableItemOptionOffer> = Creator()

    }

    class Creator : Parcelable.Creator<PlayableItemOptionOffer> {
        override fun createFromParcel(parcel: Parcel): PlayableItemOptionOffer {
            // These strings are read without !! because each field may be null, and writeString
            // accepts null.
            val packId = parcel.readString()
            val svodId = parcel.readString()
            val offerId = parcel.readString()
            val offerType = parcel.readString()
            val rentingType = parcel.readString()
            val downloadable = parcel.readInt() != 0

            // The count says how many stream payloads follow; for example, 2 means two Gen8Stream
            // reads, and 0 gives an empty list.
            val streamCount = parcel.readInt()
            val streams = ArrayList<Gen8Stream>(streamCount)
            for (i in 0..(streamCount-1)) {
                val stream = Gen8Stream.CREATOR.createFromParcel(parcel)
                streams.add(stream)
            }
            return PlayableItemOptionOffer(packId, svodId, offerId, offerType, rentingType, downloadable, streams)
        }

        override fun newArray(size: Int): Array<PlayableItemOptionOffer?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents() = 0

    fun hasStreams(): Boolean {
        return streams.isNotEmpty()
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(packId)
        out.writeString(svodId)
        out.writeString(offerId)
        out.writeString(offerType)
        out.writeString(rentingType)
        out.writeInt(if (downloadable) 1 else 0)
        // The size is written before the streams so that reading knows how many stream payloads to
        // consume.
        out.writeInt(this.streams.size)

        this.streams.forEach {
            it.writeToParcel(out, flags)
        }
    }

}
