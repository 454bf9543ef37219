/*
 * Carries the editable settings of an existing recording across Parcel, and fromRecord derives
 * them from a Record. The Parcel constructor must read fields in the exact order writeToParcel
 * writes them, or values land in the wrong properties.
 */
package com.welvelia.android.gen8.core.app.record.dto

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.record.model.Record
import recording.RecordRecurrence

class UpdateRecordDto(
    val recordingId: String,
    val epgId: String,
    var title: String?,
    val startDateMs: Long,
    val endDateMs: Long,
    var startMargin: Int,
    var endMargin: Int,
    var recurrence: RecordRecurrence
) : Parcelable {

    constructor(parcel: Parcel) : this(
        recordingId = parcel.readString()!!,
        epgId = parcel.readString()!!,
        title = parcel.readString(),
        startDateMs = parcel.readLong(),
        endDateMs = parcel.readLong(),
        startMargin = parcel.readInt(),
        endMargin = parcel.readInt(),
        recurrence = RecordRecurrence.valueOf(parcel.readString()!!),
    )

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordingId)
        parcel.writeString(epgId)
        parcel.writeString(title)
        parcel.writeLong(startDateMs)
        parcel.writeLong(endDateMs)
        parcel.writeInt(startMargin)
        parcel.writeInt(endMargin)
        parcel.writeString(recurrence.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateRecordDto> = object : Parcelable.Creator<UpdateRecordDto> {
            override fun createFromParcel(parcel: Parcel): UpdateRecordDto {
                return UpdateRecordDto(parcel)
            }

            override fun newArray(size: Int): Array<UpdateRecordDto?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The dates move inward by the margins. For example, beginTimestamp 1000000 and
         * beginMargin 300000 give startDateMs 1300000, and endDateMs is endTimestamp minus
         * endMargin. Margins are divided by 60000 with truncation, so 300000 becomes 5 and 90000
         * becomes 1. A null recordRecurrence becomes ONCE.
         */
        fun fromRecord(record: Record): UpdateRecordDto {
            return UpdateRecordDto(
                recordingId = record.recordingId,
                epgId = record.epgId,
                title = record.title,
                startDateMs = record.beginTimestamp + record.beginMargin,
                endDateMs = record.endTimestamp - record.endMargin,
                startMargin = (record.beginMargin / 60000L).toInt(),
                endMargin = (record.endMargin / 60000L).toInt(),
                recurrence = record.recordRecurrence ?: RecordRecurrence.ONCE,
            )
        }
    }
}
