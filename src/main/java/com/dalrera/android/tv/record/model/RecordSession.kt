/*
 * Carries a recording's identifier, optional session identifier and its streams across an Android
 * Parcel; writeToParcel and RecordSessionCreator must keep the same field order, since Parcel
 * reads are positional.
 */
package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Session information of a record
 */
data class RecordSession(
    /**
     * Record identifier
     */
    val recordingId: String,
    /**
     * Session identifier
     */
    val sessionId: String?,
    /**
     * List of streams of the record
     */
    val recordStreams: List<RecordStream>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(recordingId)
        out.writeString(sessionId)
        // The stream count goes first so the reader knows how many RecordStream entries follow; an
        // empty list writes only 0.
        out.writeInt(recordStreams.size)
        recordStreams.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecordSession> = RecordSessionCreator()
    }

    class RecordSessionCreator : Parcelable.Creator<RecordSession> {
        override fun createFromParcel(source: Parcel): RecordSession {
            return RecordSession(
                source.readString()!!,
                source.readString(),
                source.readInt().let { size ->
                    ArrayList<RecordStream>(size).apply {
                        // Builds each stream with RecordStream's own CREATOR in the written order,
                        // so a count of 2 reads two consecutive stream blocks.
                        repeat(size) {
                            add(RecordStream.CREATOR.createFromParcel(source))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<RecordSession?> {
            return arrayOfNulls(size)
        }
    }
}
