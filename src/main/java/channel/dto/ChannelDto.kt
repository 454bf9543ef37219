/*
 * Plain data holder for a channel's identifiers, logo, name and its access, stream and cast flags.
 */
package channel.dto

data class ChannelDto(
    val channelId: String,
    val name: String,
    val logo: String,
    val hasAccess: Boolean,
    val channelEpgId: String,
    val serviceId: String,
    val hasStream: Boolean,
    val canCast: Boolean,
)
