package app.errorrecord

import com.google.gson.annotations.SerializedName as c

/**
 * WS model of an opened record session: its id and the URL of its stream.
 */
data class Session2(
    @c("sessionId") var sessionId: String,
    @c("streamInfo") var streamInfo: String,
)
