package com.dalrera.android.tv.record.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Details about a recording
 */
data class RecordDetails(
    /**
     * Title of the recorded program
     */
    val title: String,
    /**
     * Subtitle of the recorded program
     */
    val subtitle: String?,
    /**
     * EPG identifier
     */
    val epgId: String,
    /**
     * Diffusion identifier
     */
    val diffusionId: String?,
    /**
     * Plurimedia identifier
     */
    val plurimediaId: String?,
    /**
     * Timestamp of beginning broadcast time
     */
    val beginTimestamp: Long,
    /**
     * Timestamp of ending broadcast time
     */
    val endTimestamp: Long,
    /**
     * List of images for the recording
     */
    val images: List<RecordImage>,
    /**
     * Description about this recording
     */
    val synopsis: String,
    /**
     * Morality level of this recording
     */
    val moralityLevel: Int?,
    /**
     * Year of this recording
     */
    val year: Int?,
    /**
     * Category of this recording
     */
    val category: String? = null,
    /**
     * Sub category of this recording
     */
    val subCategory: String? = null,
    /**
     * Event name of this recording
     */
    val eventName: String? = null,
    /**
     * Event place of this recording
     */
    val eventPlace: String? = null,
    /**
     * Event date of this recording
     */
    val eventDate: String? = null,
    /**
     * Casting of this recording
     */
    val casting: List<RecordCasting> = emptyList(),
    /**
     * Customer rating of this recording
     */
    val customerRating: Int? = null,
    /**
     * Season number of this recording in the series (if it's a series)
     */
    val seasonNumber: Int? = null,
    /**
     * Episode number of this recording in the series (if it's a series)
     */
    val episodeNumber: Int? = null,
    /**
     * Countries of this recording
     */
    val countries: List<String> = emptyList()


) : Parcelable {

    /**
     * Builds details from a record: synopsis takes the record's longSynopsis, while the event
     * fields, casting, customer rating, season, episode and countries keep their defaults.
     */
    constructor(record: Record) : this(
        record.title,
        record.subtitle,
        record.epgId,
        record.diffusionId,
        record.plurimediaId,
        record.beginTimestamp,
        record.endTimestamp,
        record.images,
        record.longSynopsis,
        record.moralityLevel,
        record.year,
        record.category,
        record.subCategory
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format: it must match createFromParcel exactly, or every later
     * read lands on the wrong value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(subtitle)
        out.writeString(epgId)
        out.writeString(diffusionId)
        out.writeString(plurimediaId)
        out.writeLong(beginTimestamp)
        out.writeLong(endTimestamp)
        // Lists are written as a count followed by each item, so the reader knows how many items
        // to build.
        out.writeInt(images.size)
        images.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeString(synopsis)
        // Nullable ints take a presence flag before the value, e.g. year 2019 writes 1 then 2019,
        // and null writes only 0.
        if (moralityLevel == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(moralityLevel)
        }
        if (year == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(year)
        }
        out.writeString(category)
        out.writeString(subCategory)
        out.writeString(eventName)
        out.writeString(eventPlace)
        out.writeString(eventDate)
        out.writeInt(casting.size)
        casting.forEach {
            it.writeToParcel(out, flags)
        }
        if (customerRating == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(customerRating)
        }
        if (seasonNumber == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(seasonNumber)
        }
        if (episodeNumber == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(episodeNumber)
        }
        // Read back with createStringArrayList; an empty list comes back empty, not null.
        out.writeStringList(countries)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RecordDetails> = RecordDetailsCreator()
    }

    class RecordDetailsCreator : Parcelable.Creator<RecordDetails> {
        override fun createFromParcel(source: Parcel): RecordDetails {
            // Title, epgId and synopsis are read with !!, so a parcel holding null in those slots
            // throws here.
            return RecordDetails(
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readInt().let { size ->
                    ArrayList<RecordImage>(size).apply {
                        // The count read just before sets both the list capacity and the number of
                        // items read.
                        repeat(size) {
                            add(RecordImage.CREATOR.createFromParcel(source))
                        }
                    }
                },
                source.readString()!!,
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt().let { size ->
                    ArrayList<RecordCasting>(size).apply {
                        repeat(size) {
                            add(RecordCasting.CREATOR.createFromParcel(source))
                        }
                    }
                },
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else source.readInt(),
                source.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<RecordDetails?> {
            return arrayOfNulls(size)
        }
    }
}
