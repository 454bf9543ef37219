/*
 * Describes one EPG broadcast on a channel, with its time window, titles, artwork, episode details
 * and sport details, and passes it between Android components as a Parcelable. Display title,
 * duration, progress and on-air state are computed on each access and not stored, and the
 * time-based values depend on the current clock. equals and hashCode use only id, title and
 * channelEpgId, while compareTo orders by title alone. The Parcel layout must keep the same field
 * order in writeToParcel and createFromParcel.
 */
package com.dalrera.android.tv.live.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import epg.EpgUtils

class Program(
    val id: String,
    val channelEpgId: String,
    val startDateMs: Long,
    val endDateMs: Long,
    val title: String?,
    val genre: String?,
    val image: String?,
    val imageWithTitle: String?,
    val isPrimeTime1: Boolean,
    val isLive: Boolean,
    private val nextBroadcastId: String?,
    val isRestartable: Boolean,
    val subTitle: String?,
    val plurimediaId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    private val moralityLevel: Int?,
    private val eventName: String?,
    private val eventPlace: String?,
    private val eventDate: String?,
    private val championshipName: String?,
    private val championshipRound: String?,
    private val isMultiplexable: Boolean,
    private val optaId: String?,
    private val optaSdApiId: String?,
    private val subGenre: String?
) : Parcelable, Comparable<Program> {

    val displayId: String?
        get() = EpgUtils.extractRefId(id)

    /**
     * For sport programs, returns a non-empty subtitle first, then a non-empty event name, and
     * otherwise title. TextUtils.isEmpty treats null and empty alike, so an empty subtitle is
     * skipped. Programs that are not sport always return title, even when it is null.
     */
    val displayTitle: String?
        get() {
            if (isSportProgram) {
                if (!TextUtils.isEmpty(subTitle)) {
                    return subTitle
                }
                if (!TextUtils.isEmpty(eventName)) {
                    return eventName
                }
            }
            return title
        }

    val durationMs: Long
        get() = EpgUtils.durationMs(startDateMs, endDateMs)

    val progress: Float
        get() = EpgUtils.progressFraction(startDateMs, endDateMs)

    /**
     * True when EpgUtils classes the genre as sport, or when a non-empty championship name is set,
     * whatever the genre.
     */
    val isSportProgram: Boolean
        get() = EpgUtils.isSportGenre(genre) || !TextUtils.isEmpty(championshipName)

    /**
     * Orders by title only; compareValues places a null title before any non-null one, so
     * different programs that share a title compare as 0.
     */
    override fun compareTo(other: Program): Int {
        return compareValues(title, other.title)
    }

    /**
     * Determines whether the program is On Air.
     *
     * @return `true` if the program is On Air
     */
    val isOnAir: Boolean
        get() {
            // Reads the clock once so both bounds are checked against the same instant. The window
            // is half-open: with start 1000 and end 2000, the program is on air at 1000 but not at
            // 2000.
            val currentTimeMillis = System.currentTimeMillis()
            return startDateMs <= currentTimeMillis && currentTimeMillis < endDateMs
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        other ?: return false
        // Compares exact runtime classes instead of using an is check.
        if (Program::class.java != other::class.java) return false

        other as Program

        // TextUtils.equals counts two null titles as equal; id and channelEpgId are non-null and
        // are compared directly.
        return TextUtils.equals(id, other.id)
                && TextUtils.equals(title, other.title)
                && channelEpgId == other.channelEpgId
    }

    /**
     * Hashes the same three fields that equals compares, so equal programs share a hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + channelEpgId.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Program(id=$id, channelEpgId=$channelEpgId, startDateMs=$startDateMs, endDateMs=$endDateMs, title=$title, genre=$genre, image=$image, imageWithTitle=$imageWithTitle, isPrimeTime1=$isPrimeTime1, isLive=$isLive, nextBroadcastId=$nextBroadcastId, isRestartable=$isRestartable, subTitle=$subTitle, plurimediaId=$plurimediaId, seasonNumber=$seasonNumber, episodeNumber=$episodeNumber, moralityLevel=$moralityLevel, eventName=$eventName, eventPlace=$eventPlace, eventDate=$eventDate, championshipName=$championshipName, championshipRound=$championshipRound, isMultiplexable=$isMultiplexable, optaId=$optaId, optaSdApiId=$optaSdApiId, subGenre=$subGenre)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(channelEpgId)
            writeLong(startDateMs)
            writeLong(endDateMs)
            writeString(title)
            writeString(genre)
            writeString(image)
            writeString(imageWithTitle)
            // Booleans are stored as ints, 1 for true and 0 for false; the reader treats any
            // non-zero value as true.
            writeInt(if (isPrimeTime1) 1 else 0)
            writeInt(if (isLive) 1 else 0)
            writeString(nextBroadcastId)
            writeInt(if (isRestartable) 1 else 0)
            writeString(subTitle)
            writeString(plurimediaId)
            // Each nullable Int writes a presence flag and then the value only when present: a
            // null season writes 0, and season 3 writes 1 then 3.
            if (seasonNumber == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(seasonNumber)
            }
            if (episodeNumber == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(episodeNumber)
            }
            if (moralityLevel == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(moralityLevel)
            }
            writeString(eventName)
            writeString(eventPlace)
            writeString(eventDate)
            writeString(championshipName)
            writeString(championshipRound)
            writeInt(if (isMultiplexable) 1 else 0)
            writeString(optaId)
            writeString(optaSdApiId)
            writeString(subGenre)
        }
    }

    companion object CREATOR : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            // Arguments are evaluated left to right, so each read takes the next value in write
            // order; adding or moving a field means changing both methods together.
            return Program(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Program?> {
            return arrayOfNulls(size)
        }
    }
}
