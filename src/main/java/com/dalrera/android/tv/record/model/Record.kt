/*
 * Carries one ordered recording as an immutable value that can pass between Android components
 * through a Parcel. writeToParcel and RecordCreator.createFromParcel must agree field for field,
 * because the creator reads values back in exactly the order they were written. Adding, removing
 * or reordering a field therefore needs the same change on both sides. Nullable enums, ints and
 * longs are preceded by a 0/1 presence flag, while nullable strings rely on Parcel's own null
 * handling. Images are written as a count followed by each RecordImage's own parcel form.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable
import recording.RecordRecurrence
import recording.RecordStatus

/**
 * A record is a program that has been ordered for record
 */
data class Record(
    val recordingId: String,
    val title: String,
    val subtitle: String?,
    val epgId: String,
    val diffusionId: String?,
    val plurimediaId: String?,
    val recordStatus: RecordStatus,
    val recordRecurrence: RecordRecurrence?,
    val beginTimestamp: Long,
    val endTimestamp: Long,
    val beginMargin: Long,
    val endMargin: Long,
    val images: List<RecordImage>,
    val shortSynopsis: String,
    val longSynopsis: String,
    val moralityLevel: Int?,
    val year: Int?,
    val category: String?,
    val subCategory: String?,
    val isPlayable: Boolean,
    val occurrenceId: String?,
    val expireTimestamp: Long?
) : Parcelable {

    /**
     * Enums go in by constant name and come back through enumValueOf, which throws
     * IllegalArgumentException if the reading side has no constant with that name.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(recordingId)
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(epgId)
        out.writeString(diffusionId)
        out.writeString(plurimediaId)
        out.writeString(recordStatus.name)
        // A 0 marks a missing recurrence and no string follows; a 1 is followed by the constant's
        // name.
        if (recordRecurrence != null) {
            out.writeInt(1)
            out.writeString(recordRecurrence.name)
        } else {
            out.writeInt(0)
        }
        out.writeLong(beginTimestamp)
        out.writeLong(endTimestamp)
        out.writeLong(beginMargin)
        out.writeLong(endMargin)
        // The count comes first so the reader knows how many RecordImage entries to rebuild; an
        // empty list writes just 0.
        out.writeInt(images.size)
        images.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeString(shortSynopsis)
        out.writeString(longSynopsis)
        // A primitive int cannot hold null, hence the flag: year 2021 writes 1 then 2021, and a
        // null year writes only 0.
        if (moralityLevel != null) {
            out.writeInt(1)
            out.writeInt(moralityLevel)
        } else {
            out.writeInt(0)
        }
        if (year != null) {
            out.writeInt(1)
            out.writeInt(year)
        } else {
            out.writeInt(0)
        }
        out.writeString(category)
        out.writeString(subCategory)
        // The Boolean is stored as an int, and the reader treats any non-zero value as true.
        out.writeInt(if (isPlayable) 1 else 0)
        out.writeString(occurrenceId)
        if (expireTimestamp != null) {
            out.writeInt(1)
            out.writeLong(expireTimestamp)
        } else {
            out.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Record> = RecordCreator()
    }

    class RecordCreator : Parcelable.Creator<Record> {

        override fun createFromParcel(parcel: Parcel): Record {
            // The !! asserts fields declared non-null, so a null string here, for example after a
            // read gets out of step with the write order, throws NullPointerException.
            val recordingId: String = parcel.readString()!!
            val title: String = parcel.readString()!!
            val subtitle: String? = parcel.readString()
            val epgId: String = parcel.readString()!!
            val diffusionId: String? = parcel.readString()
            val plurimediaId: String? = parcel.readString()
            val status: RecordStatus = enumValueOf(parcel.readString()!!)
            // The presence flag is read first, and the name string is consumed only when the flag
            // is non-zero, mirroring the writer.
            val toPlayRecurrence: RecordRecurrence? = if (parcel.readInt() == 0) null else enumValueOf<RecordRecurrence>(parcel.readString()!!)
            val beginTimestamp: Long = parcel.readLong()
            val endTimestamp: Long = parcel.readLong()
            val beginMargin: Long = parcel.readLong()
            val endMargin: Long = parcel.readLong()
            val imageSize = parcel.readInt()
            // The list is pre-sized with the written count; a count of 0 makes repeat do nothing
            // and leaves the list empty.
            val images = java.util.ArrayList<RecordImage>(imageSize)
            repeat(imageSize) {
                // Delegating to RecordImage's own creator keeps the image's field order defined in
                // one place, next to its writer.
                val image = RecordImage.CREATOR.createFromParcel(parcel)
                images.add(image)
            }
            val shortSynopsis: String = parcel.readString()!!
            val longSynopsis: String = parcel.readString()!!
            val moralityLevel: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
            val year: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
            val category: String? = parcel.readString()
            val subCategory: String? = parcel.readString()
            val isPlayable = parcel.readInt() != 0
            val occurrenceId: String? = parcel.readString()
            val expireTimestamp: Long? = if (parcel.readInt() == 0) null else parcel.readLong()

            return Record(
                recordingId,
                title,
                subtitle,
                epgId,
                diffusionId,
                plurimediaId,
                status,
                toPlayRecurrence,
                beginTimestamp,
                endTimestamp,
                beginMargin,
                endMargin,
                images,
                shortSynopsis,
                longSynopsis,
                moralityLevel,
                year,
                category,
                subCategory,
                isPlayable,
                occurrenceId,
                expireTimestamp
            )
        }

        /**
         * Used by the platform when it unparcels arrays of Record; slots start null and are filled
         * afterwards.
         */
        override fun newArray(size: Int): Array<Record?> {
            return arrayOfNulls(size)
        }
    }
}
