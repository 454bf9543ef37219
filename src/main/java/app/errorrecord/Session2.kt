package app.errorrecord

import com.google.gson.annotations.SerializedName

/**
 * WS model of an opened record session: its id and the URL of its stream.
 */
data class Session2(
    @SerializedName("sessionId") var sessionId: String,
    @SerializedName("streamInfo") var streamInfo: String,
)
