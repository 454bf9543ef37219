/*
 * Derives two views from a list of content options: playable items handed to playback, and
 * broadcast items listing each channel's scheduled diffusions. Each list is built by its own lazy
 * block on the first read of its property, from options as they are at that time, and later reads
 * return that same list. Playable items sort options by runtime type into live, replay and
 * on-demand entries, while broadcast items draw only on channel options.
 */
package app.content.options

import app.content.ContentOption as ReplayContentOption
import app.contentoption.ContentOption as VodContentOption
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemChannel
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOption
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import contentoption.ChannelContent

class Gen8ContentOptions(val options: List<ContentOption>) {

    /**
     * Yields at most one item per option, in options order. The first matching type branch wins,
     * and options matching none of the types are dropped.
     */
    private val playableItemsLazy = lazy {
        val items = mutableListOf<PlayableItem>()

        options.forEach {
            when (it) {
                is ChannelContent -> {
                    // Live entries need an available channel with a diffusion marked on air; that
                    // diffusion only gates the entry, and none of its data is copied.
                    if (it.isAvailable) {
                        val currentDiffusion = it.diffusions.firstOrNull { diffusion ->
                            diffusion.isOnAir
                        }
                        if (currentDiffusion != null) {
                            items.add(
                                PlayableItem(
                                    playableContext = PlaybackType.LIVE,
                                    channel = PlayableItemChannel(
                                        channelEpgId = it.channelId,
                                        title = it.channelName,
                                        logoUrl = it.number,
                                        canCast = it.isAdult
                                    )
                                )
                            )
                        }
                    }
                }
                is ReplayContentOption -> {
                    // Replay entries need only availability. With no available offer, both option
                    // and availabilityEndDate are null. The action is kept only when it is a
                    // RedirectApp, else null, and missing channel strings become empty.
                    if (it.isAvailable) {
                        items.add(
                            PlayableItem(
                            playableContext = PlaybackType.REPLAY,
                            store = it.store,
                            option = it.getFirstAvailableOffer()?.let { offer ->
                                PlayableItemOption(
                                    it.productId,
                                    listOf(PlayableItemOptionOffer(
                                        packId = null,
                                        svodId = null,
                                        offerId = offer.offerId,
                                        offerType = "REPLAY",
                                        rentingType = null,
                                        downloadable = offer.downloadable,
                                        streams = offer.streams
                                    ))
                                )
                            },
                            action = it.action as? Action.RedirectApp,
                            channel = PlayableItemChannel(
                                channelEpgId = it.channelName.orEmpty(),
                                title = it.channelCode.orEmpty(),
                                logoUrl = it.channelLogoUrl.orEmpty(),
                                canCast = it.channelCanCast
                            ),
                            diffusionDate = it.diffusionDate,
                            availabilityEndDate = it.getFirstAvailableOffer()?.endDate
                        ))
                    }
                }
                is VodContentOption -> {
                    // On-demand entries skip any availability check and appear only when
                    // subscriptionVod is set.
                    it.subscriptionVod?.let { playback ->
                        items.add(PlayableItem(
                            playableContext = when {
                                // Branches are tried in order, so a playback that is both
                                // subscribed-buyable SVOD and an EST pack rental is typed SVOD.
                                playback.isSimpleSvodSubscribedBuyable() -> PlaybackType.SVOD
                                playback.isSimpleBuyablePackRented() || playback.isEstPackRented() -> PlaybackType.PACK
                                else -> PlaybackType.VOD
                            },
                            store = it.store,
                            option = PlayableItemOption(
                                productId = it.productId,
                                playableItemOptionOffers = listOf(PlayableItemOptionOffer(
                                    packId = playback.packId,
                                    svodId = playback.svodId,
                                    offerId = playback.offerId,
                                    offerType = "VOD",
                                    rentingType = playback.rentingType,
                                    downloadable = playback.downloadable,
                                    streams = playback.streams
                                ))
                            ),
                            availabilityEndDate = when {
                                // Only simple rentals and rented buyable packs get an end date; an
                                // EST pack rental is typed PACK yet gets null here.
                                playback.isSimpleInRent() || playback.isSimpleBuyablePackRented() -> playback.rentingEndDate
                                else -> null
                            }
                        ))
                    }
                }
            }
        }

        items
    }

    /**
     * One item per diffusion of every channel option, ignoring availability and on-air state.
     * Channels with no diffusions add nothing, and order follows options, then diffusions.
     */
    private val broadcastItemsLazy = lazy {
        val items = mutableListOf<BroadcastOnItem>()
        options.filterIsInstance<ChannelContent>()
            .forEach {
                // Each channel's mapped list is appended to items one by one, flattening all
                // channels into a single list.
                it.diffusions.map { diffusion ->
                    BroadcastOnItem(
                        isAccess = it.isLocked,
                        logoUrl = it.number,
                        epgId = it.channelId,
                        serviceId = it.logoUrl,
                        channelTitle = it.channelName,
                        startDate = diffusion.startDate,
                        endDate = diffusion.endDate,
                        diffusionId = diffusion.epgReference,
                        isLive = diffusion.isLive
                    )
                }.also { i -> i.map { item -> items.add(item) } }
            }
        items
    }

    /**
     * Reading this property first triggers the build above; Kotlin's default lazy runs it at most
     * once.
     */
    val broadcastItems: List<BroadcastOnItem>
        get() = broadcastItemsLazy.value

    val playableItems: List<PlayableItem>
        get() = playableItemsLazy.value

    override fun toString(): String {
        val sb = StringBuilder()
        return sb.toString()
    }
}
