package com.welvelia.android.gen8.core.app.fip

import com.dalrera.android.tv.live.model.Channel

/**
 * Predicate on [Channel].
 * Matches a [Channel] whose [Channel.epgId] is
 * equal to the provided [ChannelEpgIdFilter.epgId].
 *
 * @param epgId each [Channel] is filtered on their [Channel.epgId]
 */
class ChannelEpgIdFilter(
    private val epgId: String
) : (Channel) -> Boolean {

    /**
     * Exact string equality; a channel whose epgId is null never matches.
     */
    override fun invoke(channel: Channel) = channel.epgId == epgId

}
