/*
 * Pairs a list of LiveStream objects with start and end timestamps and parcels them. All three
 * fields are private, so outside code can only compare, hash, print or parcel an instance. Its
 * Parcel layout is count, then the streams inline, then start, then end.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable

class TimeShiftStreams(private val streams: List<LiveStream>, private val startTs: Long, private val endTs: Long) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeShiftStreams) return false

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
        return "TimeShiftStreams(streams=$streams, startTs=$startTs, endTs=$endTs)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The count must come before the streams, because the nested records carry no length
            // or class name of their own.
            writeInt(streams.size)
            for (stream in streams) stream.writeToParcel(dest, flags)
            writeLong(startTs)
            writeLong(endTs)
        }
    }

    companion object CREATOR : Parcelable.Creator<TimeShiftStreams> {
        override fun createFromParcel(parcel: Parcel): TimeShiftStreams {
            // Reads each stream with LiveStream.CREATOR in list order. The two timestamps come
            // after all the streams, so a stream that reads too much or too little shifts them.
            val count = parcel.readInt()
            val list = ArrayList<LiveStream>(count)
            for (i in 0 until count) list.add(LiveStream.CREATOR.createFromParcel(parcel))

            return TimeShiftStreams(
                list,
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<TimeShiftStreams?> {
            return arrayOfNulls(size)
        }
    }
}
