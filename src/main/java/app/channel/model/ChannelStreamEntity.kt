/*
 * Describes one playable stream of a channel, as Gson reads or writes it under the SerializedName
 * keys shown.
 */
package app.channel.model

import com.google.gson.annotations.SerializedName

/**
 * Only bitrate, definition and the three cas fields may be null; url, drm and format are declared
 * non-null.
 */
data class ChannelStreamEntity (
        @SerializedName("url")
        val url: String,
        @SerializedName("drm")
        val drm: String,
        @SerializedName("format")
        val format: String,
        @SerializedName("bitrate")
        val bitrate: Int?,
        @SerializedName("definition")
        val definition: String?,
        @SerializedName("casId")
        val casId: String?,
        @SerializedName("casProvider")
        val casProvider: String?,
        @SerializedName("casServiceId")
        val casServiceId: String?
)
