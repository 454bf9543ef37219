/*
 * Room entity for one stream of a recording: url, DRM and format strings, a begin/end time window
 * and a playable flag, keyed by a UUID. It is a plain class with a no-argument constructor and
 * mutable fields, so each value is assigned after construction, and equality, hashing and text
 * output are written out by hand over all eight fields.
 */
package app.recording.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.UUID

@Entity(tableName = "record_stream_entity")
class RecordStreamEntity {

    /**
     * Every lateinit field throws UninitializedPropertyAccessException if read before it is set,
     * and equals, hashCode and toString read them all.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    lateinit var streamId: UUID

    @ColumnInfo(name = "recording_id")
    lateinit var recordingId: String

    @ColumnInfo(name = "url")
    lateinit var url: String

    @ColumnInfo(name = "drm")
    lateinit var drm: String

    @ColumnInfo(name = "format")
    lateinit var format: String

    /**
     * The timestamps default to 0 and playable to false until they are assigned.
     */
    @ColumnInfo(name = "begin_timestamp")
    var beginTimestamp: Long = 0

    @ColumnInfo(name = "end_timestamp")
    var endTimestamp: Long = 0

    @ColumnInfo(name = "playable")
    var playable: Boolean = false

    /**
     * Checks identity, then type, then each field in declaration order, and returns false at the
     * first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordStreamEntity) return false
        if (streamId != other.streamId) return false
        if (recordingId != other.recordingId) return false
        if (url != other.url) return false
        if (drm != other.drm) return false
        if (format != other.format) return false
        if (beginTimestamp != other.beginTimestamp) return false
        if (endTimestamp != other.endTimestamp) return false
        return playable == other.playable
    }

    /**
     * Folds the same eight fields as equals with multiplier 31, so equal objects hash alike;
     * playable adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = streamId.hashCode()
        result = 31 * result + recordingId.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + drm.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + beginTimestamp.hashCode()
        result = 31 * result + endTimestamp.hashCode()
        result = 31 * result + (if (playable) 1 else 0)
        return result
    }

    /**
     * streamId is printed under the label id, the same name as its column.
     */
    override fun toString(): String {
        return "RecordStreamEntity(id=$streamId, recordingId=$recordingId, url=$url, drm=$drm, format=$format, beginTimestamp=$beginTimestamp, endTimestamp=$endTimestamp, playable=$playable)"
    }
}
