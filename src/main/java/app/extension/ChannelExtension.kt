package app.extension

import android.content.Context
import app.activityhelper.ThemeAttributes
import app.deeplink2.ChannelItem
import channel.dto.ChannelDto
import com.dalrera.android.tv.live.model.Channel
import recorddto.ChannelRightsDto

private val logger = org.slf4j.LoggerFactory.getLogger("ChannelExtension")

/**
 * Creates a fake channel with empty values.
 */
fun createFakeChannel(): Channel = Channel(
    "fake",
    "",
    "",
    false,
    false,
    false,
    false,
    null,
    false,
    false,
    null,
    false,
    null,
    false,
    false,
    "",
    null,
    0,
    listOf(),
    listOf(),
    null,
    listOf()
)

/**
 * First image whose type is exactly "color"; null when there is none.
 */
fun Channel.getColorLogoUrl() = images.firstOrNull { it.type == "color" }?.url

/**
 * This function gets the color logo image URL after calling [ThemeAttributes.getBooleanFlag]
 *
 * @return The logo URL or null if the channel has no color image.
 */
fun Channel.getColorLogoUrlWithInit(context: Context) : String? {

    // Called before the logo lookup; nothing it returns is used here.
    ThemeAttributes.getBooleanFlag(context)

    // extract color logo image URL
    return images.firstOrNull { it.type == "color" }?.url
}

/**
 * A missing color logo becomes an empty string, never null.
 */
fun Channel.toChannelViewModel(context: Context) = ChannelDto(
    channelId = id,
    name = title,
    logo = this.getColorLogoUrlWithInit(context) ?: "",
    hasAccess = isAccess,
    channelEpgId = epgId,
    serviceId = serviceId,
    hasStream = isStreamAvailable,
    canCast = canCast
)

fun Channel.toChannelSummary() = ChannelRightsDto(channelEpgId = epgId, hasAccess = isAccess, isNpvr = isNpvr)

/**
 * Positional arguments, so their order must follow ChannelItem's parameter order.
 */
fun Channel.toChannelEntry() = ChannelItem(id, serviceId, epgId, title, getNumber(), isSessionControlled)
