/*
 * Wraps a channel as a live-only content option, copying fields and flags from a channel DTO and
 * holding its EPG diffusions. The secondary constructor builds those diffusions from a purchase
 * content option. Availability is derived from the flags plus whether any diffusion is on air at
 * read time.
 */
package contentoption

import app.content.options.ContentOption
import app.purchase.model.ContentOptionDiffusion
import app.purchase.model.ContentOptionIxreVo
import channel.dto.ChannelDto

class ChannelContent(
    productId: String,
    channelDto: ChannelDto,
    val diffusions: List<EpgDiffusion>,
) : ContentOption(productId) {

    val channelId: String = channelDto.channelEpgId
    val channelName: String = channelDto.name
    val logoUrl: String = channelDto.serviceId
    val number: String = channelDto.logo

    private val locked: Boolean = channelDto.hasAccess
    private val live: Boolean = channelDto.hasStream
    private val adult: Boolean = channelDto.canCast

    internal constructor(
        contentOptionIxreVo: ContentOptionIxreVo,
        channelDto: ChannelDto,
    ) : this(
        contentOptionIxreVo.productId,
        channelDto,
        diffusionsOf(contentOptionIxreVo.diffusionList)
    )

    override val isVodOption: Boolean = false
    override val isReplayOption: Boolean = false
    override val isLiveOption: Boolean get() = !locked

    /**
     * Needs at least one diffusion whose window contains the current clock, with locked and live
     * both set; an empty diffusion list always gives false.
     */
    override val isAvailable: Boolean
        get() {
            return diffusions.find { it.isOnAir } != null && locked && live
        }

    val isAdult: Boolean
        get() {
            return adult
        }

    val isLocked: Boolean
        get() {
            return locked
        }

    override fun toString(): String {
        return ""
    }
}

/**
 * A null list gives an empty list, and any null id, title, start date, end date or duration throws
 * NullPointerException through the !! assertions.
 */
private fun diffusionsOf(list: List<ContentOptionDiffusion>?): List<EpgDiffusion> {
    if (list == null) return listOf()
    return list.map { diff ->
        EpgDiffusion(
            diff.id!!,
            diff.title!!,
            diff.startDate!!,
            diff.endDate!!,
            diff.duration!!,
            diff.isLive
        )
    }
}
