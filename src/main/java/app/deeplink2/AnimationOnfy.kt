/*
 * Holds an onfy's id, title, channel-loading flag and up to two optional contents.
 */
package app.deeplink2

data class AnimationOnfy(
    val id: String,
    val title: String,
    val isLoadingChannels: Boolean,
    val content1: OnfyContent?,
    val content2: OnfyContent?
)
