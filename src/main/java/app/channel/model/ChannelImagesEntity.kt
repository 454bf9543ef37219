package app.channel.model

import com.google.gson.annotations.SerializedName as c

/**
 * This is not a table of its own. Its values are held inside the images list of ChannelEntity.
 */
data class ChannelImagesEntity (
        @c("type")
        val type: String,
        @c("url")
        val url: String
)
