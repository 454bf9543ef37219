/*
 * Turns a recording read by Gson into two app-side forms, a Record and a RecordEntity, through the
 * same steps. Each conversion reads the clock once, picks a status from the subscriber window,
 * derives the margins from the broadcast and subscriber timestamps, and copies every image into
 * its target image type. The entity form differs only in storing the status's code and an empty
 * subCategory instead of null.
 */
package broadcast.model

import app.recording.model.RecordEntity
import app.recording.model.RecordImageEntity
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordImage
import com.google.gson.annotations.SerializedName
import recording.RecordStatus

/**
 * WS model describing a recording.
 */
internal data class RecordingIxreVo(
    @SerializedName("recordingId") val recordingId: String,
    @SerializedName("epgId") val epgId: String,
    @SerializedName("groupId") val groupId: String?,
    @SerializedName("broadcastId") val broadcastId: String?,
    @SerializedName("subscriberBeginTimestamp") val subscriberBeginTimestamp: Long,
    @SerializedName("subscriberEndTimestamp") val subscriberEndTimestamp: Long,
    @SerializedName("broadcastBeginTimestamp") val broadcastBeginTimestamp: Long,
    @SerializedName("broadcastEndTimestamp") val broadcastEndTimestamp: Long,
    @SerializedName("title") val title: String,
    @SerializedName("expireTimestamp") val expireTimestamp: Long?,
    @SerializedName("subTitle") val subTitle: String?,
    @SerializedName("adult") val adult: Boolean,
    @SerializedName("category") val category: String?,
    @SerializedName("images") val images: List<ImageIxreVo>
) {

    /**
     * Function used to convert a [RecordingIxreVo] to a [Record].
     */
    internal fun toRecord(): Record {
        // The clock is read once so that the status and the started flag passed to Record agree on
        // the same instant.
        val now = System.currentTimeMillis()
        // With subscriber begin 1000, end 2000 and now 1500, the first branch fails and the second
        // holds, giving RECORDING. Now equal to begin also gives RECORDING, and now 2001 gives
        // TERMINATED.
        val status = when {
            subscriberBeginTimestamp > now -> RecordStatus.SCHEDULED
            subscriberEndTimestamp >= now && subscriberBeginTimestamp <= now -> RecordStatus.RECORDING
            else -> RecordStatus.TERMINATED
        }

        // Margins are positive when the subscriber window reaches beyond the broadcast: broadcast
        // begin 600000 and subscriber begin 300000 give a begin margin of 300000 ms. A window
        // inside the broadcast gives negative values.
        val beginMargin = broadcastBeginTimestamp - subscriberBeginTimestamp
        val endMargin = subscriberEndTimestamp - broadcastEndTimestamp

        // Sized to the image count, so an empty images list yields an empty list.
        val imageList = ArrayList<RecordImage>(images.size)
        images.forEach {
            imageList.add(RecordImage(it.url, it.format, it.withTitle))
        }

        // Synopses are empty strings, and moralityLevel, year and subCategory are null, since this
        // model holds none of them.
        return Record(
            recordingId,
            title,
            subTitle,
            epgId,
            broadcastId,
            groupId,
            status,
            null,
            subscriberBeginTimestamp,
            subscriberEndTimestamp,
            beginMargin = beginMargin,
            endMargin = endMargin,
            images = imageList,
            shortSynopsis = "",
            longSynopsis = "",
            moralityLevel = null,
            year = null,
            category = category,
            subCategory = null,
            // whether the recording has already started
            subscriberBeginTimestamp < now,
            occurrenceId = null,
            expireTimestamp = expireTimestamp
        )
    }

    /**
     * Function used to convert a [RecordingIxreVo] to a [RecordEntity].
     */
    internal fun toRecordingInfo(): RecordEntity {
        // Same single clock read and status rule as toRecord, so the two methods must change
        // together to stay consistent.
        val now = System.currentTimeMillis()
        val status = when {
            subscriberBeginTimestamp > now -> RecordStatus.SCHEDULED
            subscriberEndTimestamp >= now && subscriberBeginTimestamp <= now -> RecordStatus.RECORDING
            else -> RecordStatus.TERMINATED
        }

        val beginMargin = broadcastBeginTimestamp - subscriberBeginTimestamp
        val endMargin = subscriberEndTimestamp - broadcastEndTimestamp

        val imageList = ArrayList<RecordImageEntity>(images.size)
        images.forEach {
            imageList.add(RecordImageEntity(it.url, it.format, it.withTitle))
        }

        // Unlike toRecord, the status goes in as its recordStatusCode, and subCategory is an empty
        // string.
        return RecordEntity(
            recordingId,
            title,
            subTitle,
            epgId,
            broadcastId,
            groupId,
            status.recordStatusCode,
            null,
            subscriberBeginTimestamp,
            subscriberEndTimestamp,
            beginMargin = beginMargin,
            endMargin = endMargin,
            images = imageList,
            shortSynopsis = "",
            longSynopsis = "",
            moralityLevel = null,
            year = null,
            category = category,
            subCategory = "",
            // whether the recording has already started
            subscriberBeginTimestamp < now,
            occurrenceId = null,
            expireTimestamp = expireTimestamp
        )
    }

}
