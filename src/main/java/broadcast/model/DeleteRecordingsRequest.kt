package broadcast.model

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to delete several recordings at once.
 */
internal data class DeleteRecordingsRequest(
    @c("recordingIds") val recordingIds: List<String>
)
