package app.channel.model

import com.google.gson.annotations.SerializedName as c

/**
 * This is stored within ChannelEntity.streams. url, drm and format must be present, while bitrate,
 * definition and the cas fields may be null.
 */
data class ChannelStreamEntity (
        @c("url")
        val url: String,
        @c("drm")
        val drm: String,
        @c("format")
        val format: String,
        @c("bitrate")
        val bitrate: Int?,
        @c("definition")
        val definition: String?,
        @c("casId")
        val casId: String?,
        @c("casProvider")
        val casProvider: String?,
        @c("casServiceId")
        val casServiceId: String?
)
