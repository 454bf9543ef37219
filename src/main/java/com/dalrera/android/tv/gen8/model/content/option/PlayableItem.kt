/*
 * Carries what is needed to start playback of an item: a playback type, plus an optional store,
 * option, redirect action, channel and two timestamps, all sent across Android Parcels.
 * writeToParcel writes the type's enum name first. It then writes each optional field as an int
 * flag, 0 for absent and 1 for present, followed by the field's payload when present.
 * Creator.createFromParcel reads the same sequence back in the same order, so any change to field
 * order or flags must be made on both sides or every later read misaligns.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable
import app.content.options.PlaybackType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Store

data class PlayableItem(
        val playableContext: PlaybackType,
        val store: Store? = null,
        val option: PlayableItemOption? = null,
        val action: Action.RedirectApp? = null,
        val channel: PlayableItemChannel? = null,
        val diffusionDate: Long? = null,
        val availabilityEndDate: Long? = null) : Parcelable {

    companion object {
        /**
         * Android looks up a static field named CREATOR when unparceling, and JvmField exposes it
         * as a plain static field instead of a getter.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlayableItem> = Creator()
    }

    class Creator : Parcelable.Creator<PlayableItem> {
        override fun createFromParcel(parcel: Parcel): PlayableItem {
            // The type is restored with valueOf, which throws if the stored name is not a
            // PlaybackType constant. The calls that follow read store, option, action, channel and
            // the two dates, matching the write order.
            return PlayableItem(PlaybackType.valueOf(parcel.readString()!!),
                    readStore(parcel),
                    readOption(parcel),
                    readAction(parcel),
                    readChannel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PlayableItem?> {
            return arrayOfNulls(size)
        }

        private fun readAction(format: Parcel): Action.RedirectApp? {
            return if (format.readInt() == 0) null else Action.RedirectApp.CREATOR.createFromParcel(format)
        }

        private fun readOption(parcel: Parcel): PlayableItemOption? {
            return if (parcel.readInt() == 0) null else PlayableItemOption.CREATOR.createFromParcel(parcel)
        }

        private fun readStore(parcel: Parcel): Store? {
            return if (parcel.readInt() == 0) null else Store.CREATOR.createFromParcel(parcel)
        }

        private fun readChannel(parcel: Parcel): PlayableItemChannel? {
            return if (parcel.readInt() == 0) null else PlayableItemChannel.CREATOR.createFromParcel(parcel)
        }
    }

    /**
     * Returns null when option is null, when no offer qualifies as playable, or when the chosen
     * offer has no offerId.
     */
    fun getOfferId(): String? {
        return this.option?.playableOffer?.offerId
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The enum is stored by name, so reordering PlaybackType constants keeps old data readable
        // but renaming one does not.
        out.writeString(playableContext.name)
        if (this.store == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.store.writeToParcel(out, flags)
        }

        if (this.option == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.option.writeToParcel(out, flags)
        }

        if (this.action == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.action.writeToParcel(out, flags)
        }

        if (this.channel == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            this.channel.writeToParcel(out, flags)
        }

        if (this.diffusionDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(this.diffusionDate)
        }

        if (this.availabilityEndDate == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(this.availabilityEndDate)
        }

    }
}
