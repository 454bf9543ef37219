/*
 * Radio model carrying its stream, list position and last-listen time, made parcelable so it can
 * be passed between Android components. writeToParcel and RadioCreator must write and read the
 * same fields in the same order. The nested RadioStream is written in place between logoUrl and
 * position.
 */
package com.dalrera.android.tv.radio.model

import android.os.Parcel
import android.os.Parcelable

data class Radio(
        val id: String,
        val name: String,
        val logoUrl: String,
        val stream: RadioStream,
        val position: Int,
        val lastListenTimestamp: Long
) : Parcelable {

    class RadioCreator : Parcelable.Creator<Radio> {
        /**
         * Mirrors writeToParcel: three strings, the nested stream through its own creator, then an
         * Int and a Long. Any reordering shifts every later read.
         */
        override fun createFromParcel(p: Parcel): Radio = Radio(
                p.readString()!!,
                p.readString()!!,
                p.readString()!!,
                RadioStream.CREATOR.createFromParcel(p),
                p.readInt(),
                p.readLong()
        )

        override fun newArray(size: Int): Array<Radio?> = arrayOfNulls(size)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(logoUrl)
        stream.writeToParcel(out, flags)
        out.writeInt(position)
        out.writeLong(lastListenTimestamp)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "Radio(id=$id, name=$name, logoUrl=$logoUrl, stream=$stream, position=$position, lastListenTimestamp=$lastListenTimestamp)"
    }

    /**
     * The companion is named CREATOR so Android can find it when unparceling a Radio.
     */
    companion object CREATOR : Parcelable.Creator<Radio> by RadioCreator()
}
