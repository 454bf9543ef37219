package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * WS model used to close a record session.
 */
data class CloseSessionRequest(
    @c("requestId") var requestId: String,
)
