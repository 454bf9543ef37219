/*
 * Groups an ordered list of LiveStream objects with a start and an end timestamp and parcels them
 * as one object. Equality and hashing compare the list element by element, in order, together with
 * both timestamps.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class RestartStreams(val streams: List<LiveStream>, val startTs: Long, val endTs: Long) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RestartStreams) return false

        if (streams != other.streams) return false
        if (startTs != other.startTs) return false
        if (endTs != other.endTs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = streams.hashCode()
        result = 31 * result + startTs.hashCode()
        result = 31 * result + endTs.hashCode()
        return result
    }

    override fun toString(): String {
        return "RestartStreams(streams=$streams, startTs=$startTs, endTs=$endTs)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The count comes first so the reader knows how many nested LiveStream records follow.
            // Each stream is written inline, with no class name, so reading must call
            // LiveStream.CREATOR directly.
            writeInt(streams.size)
            for (stream in streams) stream.writeToParcel(dest, flags)
            writeLong(startTs)
            writeLong(endTs)
        }
    }

    companion object CREATOR : Parcelable.Creator<RestartStreams> {
        override fun createFromParcel(parcel: Parcel): RestartStreams {
            // Reads the count, then exactly that many LiveStream records, and only then the
            // timestamps; a count of 0 gives an empty list.
            val count = parcel.readInt()
            val list = ArrayList<LiveStream>(count)
            for (i in 0 until count) list.add(LiveStream.CREATOR.createFromParcel(parcel))

            return RestartStreams(
                list,
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<RestartStreams?> {
            return arrayOfNulls(size)
        }
    }
}
