package app.errorrecord

import com.google.gson.annotations.SerializedName

/**
 * WS model used to close a record session.
 */
data class CloseSessionRequest(
    @SerializedName("requestId") var requestId: String,
)
