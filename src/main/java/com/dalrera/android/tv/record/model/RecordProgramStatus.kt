package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Status of a program in a channel for recording
 */
data class RecordProgramStatus(
    /**
     * Status of the program
     */
    val status: Status,
    /**
     * If a record exists for this program, record is not null
     */
    val record: Record? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Status is stored by enum name, so renaming a constant breaks reading parcels written
        // with the old name.
        out.writeString(status.name)
        // A presence flag comes before the record: 0 means no record, and 1 means a full Record
        // follows.
        if (record == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            record.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecordProgramStatus> = RecordProgramStatusCreator()
    }

    class RecordProgramStatusCreator : Parcelable.Creator<RecordProgramStatus> {
        override fun createFromParcel(source: Parcel): RecordProgramStatus {
            return RecordProgramStatus(
                Status.valueOf(source.readString()!!),
                if (source.readInt() == 0) null else Record.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<RecordProgramStatus?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Definition of all possible status for a program to be recorded
     */
    enum class Status {
        /**
         * No access to record on this channel
         */
        CHANNEL_WITH_NO_ACCESS,
        /**
         * The channel is not recordable
         */
        CHANNEL_NOT_RECORDABLE,
        /**
         * The program is terminated
         */
        PROGRAM_TERMINATED,
        /**
         * The program is recordable
         */
        PROGRAM_RECORDABLE,
        /**
         * The program is scheduled to be recorded
         */
        RECORD_SCHEDULED,
        /**
         * The program is recording in progress
         */
        RECORD_RECORDING,
        /**
         * The program record is terminated
         */
        RECORD_TERMINATED,
        /**
         * A record action for the program is pending
         */
        RECORD_ACTION_PENDING,
        /**
         * Program status is unknown
         */
        UNKNOWN;
    }
}
