/*
 * Adapts a ContentOptionIxreVo and its channel into the app's content option model and decides
 * whether it is available or live. The secondary constructor converts the incoming object: its
 * action becomes an Action, and its offers become replay offers, dropping streams whose conversion
 * returns null. Availability follows channel access, but only when there is an action or at least
 * one offer with streams.
 */
package app.content

import app.content.options.ContentOption as ContentOptionBase
import app.gen8.convert.toAction
import app.gen8.convert.toStream
import app.purchase.model.ContentOptionOffer
import app.purchase.model.ContentOptionIxreVo
import channel.dto.ChannelDto
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Store

class ContentOption(
    productId: String,
    private val title: String,
    val store: Store?,
    channelDto: ChannelDto,
    val action: Action?,
    val offers: List<ContentOptionReplayOffer>,
    val diffusionDate: Long?
) : ContentOptionBase(productId) {

    // Channel infos
    val channelName: String = channelDto.channelEpgId
    val channelCode: String? = channelDto.name
    val channelLogoUrl: String? = channelDto.logo
    private val channelHasAccess: Boolean = channelDto.hasAccess
    val channelCanCast: Boolean = channelDto.canCast

    constructor(store: Store?, contentOptionIxreVo: ContentOptionIxreVo, channelDto: ChannelDto) : this(
        productId = contentOptionIxreVo.productId,
        // Content option infos
        title = contentOptionIxreVo.title,
        store = store,
        channelDto = channelDto,
        action = contentOptionIxreVo.action.toAction("provider"),
        offers = contentOptionIxreVo.offers?.toReplayOffers() ?: emptyList(),
        diffusionDate = contentOptionIxreVo.diffusionDate
    )

    override val isVodOption: Boolean
        get() = false

    override val isReplayOption: Boolean
        get() = false

    /**
     * With an action or a streamable offer this is the inverse of isAvailable; with neither, both
     * are false. Example: action present and no channel access gives live true, available false.
     */
    override val isLiveOption: Boolean
        get() {
            return if (action != null) {
                !channelHasAccess
            } else {
                if (offers.firstOrNull { it.hasStreams() } != null) {
                    !channelHasAccess
                } else {
                    false
                }
            }
        }

    override val isAvailable: Boolean
        get() {
            return if (action != null) {
                channelHasAccess
            } else {
                if (offers.firstOrNull { it.hasStreams() } != null) {
                    // Use channel access
                    channelHasAccess
                } else {
                    false
                }
            }
        }

    override fun toString(): String {
        return ""
    }

    /**
     * Same search isAvailable relies on; null when no offer has streams.
     */
    fun getFirstAvailableOffer(): ContentOptionReplayOffer? {
        return offers.firstOrNull { it.hasStreams() }
    }
}

/**
 * The !! fields make conversion throw NullPointerException if any offer lacks offerId, startDate,
 * endDate or definition; missing audio fields become empty strings and missing streams an empty
 * list.
 */
private fun List<ContentOptionOffer>.toReplayOffers(): List<ContentOptionReplayOffer> {
    return map {
        ContentOptionReplayOffer(
            offerId = it.offerId!!,
            audioVersion = it.audioVersion ?: "",
            startDate = it.startDate!!,
            endDate = it.endDate!!,
            audioFormat = it.audioFormat ?: "",
            definition = it.definition!!,
            downloadable = it.downloadable,
            streams = it.streams?.mapNotNull { ws -> ws.toStream() } ?: emptyList()
        )
    }
}
