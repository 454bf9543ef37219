package broadcast.model

import com.google.gson.annotations.SerializedName

/**
 * WS model used to delete several recordings at once.
 */
internal data class DeleteRecordingsRequest(
    @SerializedName("recordingIds") val recordingIds: List<String>
)
