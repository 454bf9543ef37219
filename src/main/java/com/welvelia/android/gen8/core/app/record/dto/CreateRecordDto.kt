/*
 * Holds the settings for a new recording and moves them across Parcel: the editable title, dates,
 * margins and recurrence, next to fixed program identifiers and times. writeToParcel and the
 * Parcel constructor must keep the same field order, and CREATOR builds instances through that
 * constructor.
 */
package com.welvelia.android.gen8.core.app.record.dto

import android.os.Parcel
import android.os.Parcelable
import recording.RecordRecurrence

data class CreateRecordDto(
    val epgId: String,
    val diffusionId: String? = null,
    val plurimediaId: String? = null,
    val programStartTs: Long,
    val programEndTs: Long,
    var title: String? = null,
    var startDateMs: Long = 0L,
    var endDateMs: Long = 0L,
    var startMargin: Int = 0,
    var endMargin: Int = 0,
    var recurrence: RecordRecurrence = RecordRecurrence.ONCE
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A null epgId or recurrence in the
     * parcel throws, and an unknown recurrence name makes valueOf throw IllegalArgumentException.
     */
    constructor(parcel: Parcel) : this(
        epgId = parcel.readString()!!,
        diffusionId = parcel.readString(),
        plurimediaId = parcel.readString(),
        programStartTs = parcel.readLong(),
        programEndTs = parcel.readLong(),
        title = parcel.readString(),
        startDateMs = parcel.readLong(),
        endDateMs = parcel.readLong(),
        startMargin = parcel.readInt(),
        endMargin = parcel.readInt(),
        recurrence = RecordRecurrence.valueOf(parcel.readString()!!),
    )

    /**
     * Replaces the data class toString, so logs and string templates show an empty string instead
     * of field values.
     */
    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(epgId)
        parcel.writeString(diffusionId)
        parcel.writeString(plurimediaId)
        parcel.writeLong(programStartTs)
        parcel.writeLong(programEndTs)
        parcel.writeString(title)
        parcel.writeLong(startDateMs)
        parcel.writeLong(endDateMs)
        parcel.writeInt(startMargin)
        parcel.writeInt(endMargin)
        // Stored by name, so reading it back depends on the enum constant names and not their
        // ordinals.
        parcel.writeString(recurrence.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateRecordDto> {
        override fun createFromParcel(parcel: Parcel): CreateRecordDto {
            return CreateRecordDto(parcel)
        }

        override fun newArray(size: Int): Array<CreateRecordDto?> {
            return arrayOfNulls(size)
        }
    }
}
