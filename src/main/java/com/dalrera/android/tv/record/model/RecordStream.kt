/*
 * Holds the details of one playable recording stream: its URL, a DRM label, a format, and two
 * pairs of timestamps for the broadcast and for the stream. Because it implements Parcelable,
 * instances can be passed between Android components. writeToParcel flattens the fields, and the
 * RecordStreamCreator exposed as CREATOR rebuilds them in the same order. equals, hashCode and
 * toString all cover the same seven fields, so two streams are equal only when every field
 * matches.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Define a media stream
 *
 * @property url Stream url
 * @property drm DRM platform related to stream
 * @property format Format of the stream
 * @property broadcastBeginTimestamp The begin timestamp epg program related to stream
 * @property broadcastEndTimestamp The end timestamp epg program related to stream
 * @property streamBeginTimestamp The begin timestamp of the stream
 * @property streamEndTimestamp The end timestamp of the stream
 */
class RecordStream(
    private val url: String,
    private val drm: String,
    private val format: String,
    private val broadcastBeginTimestamp: Long,
    private val broadcastEndTimestamp: Long,
    private val streamBeginTimestamp: Long,
    private val streamEndTimestamp: Long
) : Parcelable {

    /**
     * Used when only a URL is known. drm and format become empty strings and all four timestamps
     * become 0, so RecordStream("u") equals RecordStream("u", "", "", 0L, 0L, 0L, 0L).
     */
    constructor(url: String) : this(url, "", "", 0L, 0L, 0L, 0L)

    class RecordStreamCreator : Parcelable.Creator<RecordStream> {
        override fun createFromParcel(parcel: Parcel): RecordStream {
            // Reads the fields back in exactly the order writeToParcel wrote them: three strings,
            // then four longs. Reordering either method shifts every later value into the wrong
            // field. The !! throws NullPointerException if a string slot holds null.
            return RecordStream(
                url = parcel.readString()!!,
                drm = parcel.readString()!!,
                format = parcel.readString()!!,
                broadcastBeginTimestamp = parcel.readLong(),
                broadcastEndTimestamp = parcel.readLong(),
                streamBeginTimestamp = parcel.readLong(),
                streamEndTimestamp = parcel.readLong()
            )
        }

        // Android uses this to allocate typed arrays when unparcelling lists of streams; slots
        // start as null.
        override fun newArray(size: Int): Array<out RecordStream?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordStream> = RecordStreamCreator()
    }

    fun getUrl(): String {
        return url
    }

    fun getDrm(): String {
        return drm
    }

    fun getFormat(): String {
        return format
    }

    fun getBroadcastBeginTimestamp(): Long {
        return broadcastBeginTimestamp
    }

    fun getBroadcastEndTimestamp(): Long {
        return broadcastEndTimestamp
    }

    fun getStreamBeginTimestamp(): Long {
        return streamBeginTimestamp
    }

    fun getStreamEndTimestamp(): Long {
        return streamEndTimestamp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordStream) return false

        if (this.url != other.url) return false
        if (this.drm != other.drm) return false
        if (this.format != other.format) return false
        if (this.broadcastBeginTimestamp != other.broadcastBeginTimestamp) return false
        if (this.broadcastEndTimestamp != other.broadcastEndTimestamp) return false
        if (this.streamBeginTimestamp != other.streamBeginTimestamp) return false
        if (this.streamEndTimestamp != other.streamEndTimestamp) return false

        return true
    }

    /**
     * Folds the fields in equals' order with the usual multiplier 31, so objects that are equal by
     * equals also get equal hashes.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + drm.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + broadcastBeginTimestamp.hashCode()
        result = 31 * result + broadcastEndTimestamp.hashCode()
        result = 31 * result + streamBeginTimestamp.hashCode()
        result = 31 * result + streamEndTimestamp.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecordStream(url=$url, drm=$drm, format=$format, broadcastBeginTimestamp=$broadcastBeginTimestamp, broadcastEndTimestamp=$broadcastEndTimestamp, streamBeginTimestamp=$streamBeginTimestamp, streamEndTimestamp=$streamEndTimestamp)"
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract createFromParcel reads against; flags is ignored.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        out.writeString(drm)
        out.writeString(format)
        out.writeLong(broadcastBeginTimestamp)
        out.writeLong(broadcastEndTimestamp)
        out.writeLong(streamBeginTimestamp)
        out.writeLong(streamEndTimestamp)
    }
}
