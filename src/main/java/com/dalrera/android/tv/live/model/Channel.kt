/*
 * Models a live TV channel and carries it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must stay in lockstep, writing and reading the same
 * fields in the same order. Booleans travel as 1 or 0 ints, and the image and stream lists travel
 * as a count followed by each element's own parcel form. Equality and hashing use a subset of the
 * fields, while sorting compares serviceId alone.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

data class Channel(
    var id: String,
    var epgId: String,
    var serviceId: String,
    var isAccess: Boolean,
    var canCast: Boolean,
    private var isUhd: Boolean,
    var isNpvr: Boolean,
    private var npvrId: String?,
    private var isAdult: Boolean,
    var isStartOver: Boolean,
    var startOverId: String?,
    private val isTimeShift: Boolean,
    private val timeShiftId: String?,
    var isSessionControlled: Boolean,
    var isStreamAvailable: Boolean,
    val title: String,
    private val description: String?,
    private var number: Int,
    var categories: List<String>,
    val images: List<LiveImage>,
    var replayCatalogId: String?,
    var liveStreams: List<LiveStream>) : Parcelable, Comparable<Channel>
{
    /**
     * The read order mirrors writeToParcel exactly; adding, removing or reordering a field in one
     * without the other shifts every later read.
     */
    companion object CREATOR : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            val id = parcel.readString()
            val epgId = parcel.readString()
            val serviceId = parcel.readString()
            val isAccess = parcel.readInt() != 0
            val canCast = parcel.readInt() != 0
            val isUhd = parcel.readInt() != 0
            val isNpvr = parcel.readInt() != 0
            val npvrId = parcel.readString()
            val isAdult = parcel.readInt() != 0
            val isStartOver = parcel.readInt() != 0
            val startOverId = parcel.readString()
            val isTimeShift = parcel.readInt() != 0
            val timeShiftId = parcel.readString()
            val isSessionControlled = parcel.readInt() != 0
            val isStreamAvailable = parcel.readInt() != 0
            val title = parcel.readString()
            val description = parcel.readString()
            val number = parcel.readInt()
            val categories = parcel.createStringArrayList()
            val imagesSize = parcel.readInt()
            // Each image is read inline by LiveImage.CREATOR, so LiveImage's parcel layout is part
            // of this one.
            val images = ArrayList<LiveImage>(imagesSize)
            for (i in 0 until imagesSize) {
                images.add(LiveImage.CREATOR.createFromParcel(parcel))
            }
            val replayCatalogId = parcel.readString()
            val streamsSize = parcel.readInt()
            val liveStream = ArrayList<LiveStream>(streamsSize)
            for (i in 0 until streamsSize) {
                liveStream.add(LiveStream.CREATOR.createFromParcel(parcel))
            }

            // id, epgId, serviceId, title and categories are non-null, so a parcel holding null
            // for any of them makes !! throw NullPointerException.
            return Channel(
                id!!,
                epgId!!,
                serviceId!!,
                isAccess,
                canCast,
                isUhd,
                isNpvr,
                npvrId,
                isAdult,
                isStartOver,
                startOverId,
                isTimeShift,
                timeShiftId,
                isSessionControlled,
                isStreamAvailable,
                title!!,
                description,
                number,
                categories!!,
                images,
                replayCatalogId,
                liveStream
            )
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * number is private, so this getter is the only way other code reads the channel number.
     */
    fun getNumber(): Int {
        return number
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Replaces the data-class equality. Only id, title, isAccess, isNpvr and isTimeShift are
     * compared, so two channels that differ in serviceId, streams or images are still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)  {
            return true
        }

        if (other == null || other::class.java != Channel::class.java) {
            return false
        }

        val otherChannel = other as Channel

        var isEqual = TextUtils.equals(id, otherChannel.id)
        if (isEqual) {
            isEqual = TextUtils.equals(title, otherChannel.title)
        }
        if (isEqual) {
            isEqual = isAccess == otherChannel.isAccess
        }

        if (isEqual) {
            isEqual = isNpvr == otherChannel.isNpvr
        }

        if (isEqual) {
            isEqual = isTimeShift == otherChannel.isTimeShift
        }

        return isEqual
    }

    /**
     * Hashes the same five fields that equals compares, so equal channels get equal hashes. For
     * example, an id hash h with access on, npvr off and timeshift on gives ((31h + 1) * 31 + 0) *
     * 31 + 1, which is then multiplied by 31 and added to the title hash. Int overflow wraps.
     */
    override fun hashCode(): Int {
        var hash = id.hashCode()
        hash = 31 * hash + (if (isAccess) 1 else 0)
        hash = 31 * hash + (if (isNpvr) 1 else 0)
        hash = 31 * hash + (if (isTimeShift) 1 else 0)
        hash = 31 * hash + title.hashCode()
        return hash
    }

    /**
     * Orders by serviceId only, using String's natural order. Two channels with the same serviceId
     * compare as 0 even when equals is false, so a sorted set keeps only one of them.
     */
    override fun compareTo(other: Channel): Int {
        return compareValues(serviceId, other.serviceId)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(epgId)
        parcel.writeString(serviceId)
        parcel.writeInt(if (isAccess) 1 else 0)
        parcel.writeInt(if (canCast) 1 else 0)
        parcel.writeInt(if (isUhd) 1 else 0)
        parcel.writeInt(if (isNpvr) 1 else 0)
        parcel.writeString(npvrId)
        parcel.writeInt(if (isAdult) 1 else 0)
        parcel.writeInt(if (isStartOver) 1 else 0)
        parcel.writeString(startOverId)
        parcel.writeInt(if (isTimeShift) 1 else 0)
        parcel.writeString(timeShiftId)
        parcel.writeInt(if (isSessionControlled) 1 else 0)
        parcel.writeInt(if (isStreamAvailable) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeInt(number)
        parcel.writeStringList(categories)
        // The count goes first so createFromParcel knows how many LiveImage records to read.
        parcel.writeInt(images.size)
        for (image in images) {
            image.writeToParcel(parcel, flags)
        }
        parcel.writeString(replayCatalogId)
        // The streams use the same count-then-items layout and are read back by
        // LiveStream.CREATOR.
        parcel.writeInt(liveStreams.size)
        for (stream in liveStreams) {
            stream.writeToParcel(parcel, flags)
        }
    }
}
