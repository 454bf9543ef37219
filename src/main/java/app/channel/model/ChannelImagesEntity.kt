/*
 * One channel image: its type and URL, read by Gson under the keys type and url.
 */
package app.channel.model

import com.google.gson.annotations.SerializedName

data class ChannelImagesEntity (
        @SerializedName("type")
        val type: String,
        @SerializedName("url")
        val url: String
)
