/*
 * Groups a product id with its list of offers and picks the offer usable for playback. The list is
 * parceled as a count followed by each offer's own parcel data, and createFromParcel rebuilds it
 * in that order.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

data class PlayableItemOption(val productId: String, val playableItemOptionOffers: List<PlayableItemOptionOffer>) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PlayableItemOption> = Creator()

    }

    class Creator : Parcelable.Creator<PlayableItemOption> {
        override fun createFromParcel(parcel: Parcel): PlayableItemOption {
            val productId = parcel.readString()!!
            val optionCount = parcel.readInt()
            val optionList = ArrayList<PlayableItemOptionOffer>(optionCount)
            // With optionCount 0 the range 0..-1 is empty, so no offer is read and the list stays
            // empty.
            for (i in 0..(optionCount-1)) {
                val option = PlayableItemOptionOffer.CREATOR.createFromParcel(parcel)
                optionList.add(option)
            }
            return PlayableItemOption(productId, optionList)
        }

        override fun newArray(size: Int): Array<PlayableItemOption?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Recomputed on every access: the first offer in list order whose type is "SVOD" or that has
     * at least one stream, or null if none match.
     */
    val playableOffer: PlayableItemOptionOffer?
        get() {
            return playableItemOptionOffers.firstOrNull { it.offerType == "SVOD" || it.hasStreams() }
        }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(productId)

        out.writeInt(this.playableItemOptionOffers.size)
        this.playableItemOptionOffers.forEach {
            it.writeToParcel(out, flags)
        }
    }

}
