/*
 * Converts a content broadcast item to a Gen8BroadcastOnItem, giving null unless diffusion id,
 * start date and end date are all set.
 */
package app.deeplink2

import app.content.options.BroadcastOnItem

fun BroadcastOnItem.toGen8BroadcastOnItem(): Gen8BroadcastOnItem? {

    return if (this.diffusionId != null && this.startDate != null && this.endDate != null) {
        Gen8BroadcastOnItem(
            isAccess,
            logoUrl,
            epgId,
            serviceId,
            channelTitle,
            startDate,
            endDate,
            diffusionId,
            isLive
        )
    } else{
        null
    }
}
