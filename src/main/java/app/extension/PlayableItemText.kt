/*
 * Builds display text and image URLs for a PlayableItem according to its playableContext.
 * buildSubtitle and formatRemainingTime sort the time left until an end date into buckets. Over
 * 720 hours gives null, 48 or more gives whole days, 3 to 47 gives hours, and anything lower gives
 * a clock time. The private channel variant adds a channel or store name and uses plural
 * resources.
 */
package app.extension

import android.content.Context
import app.activityhelper.DateFormatter
import app.content.options.PlaybackType
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.glide.PluralsIds
import app.glide.StringResources
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem

fun PlayableItem.buildSubtitle(context: Context): String? {
    return when (playableContext) {
        PlaybackType.REPLAY -> {
            val c = channel
            if (availabilityEndDate != null && c != null)
                // Replay needs both an end date and a channel; if either is missing the result is
                // null.
                formatChannelRemainingTime(context, availabilityEndDate!!, c.title)
            else null
        }

        PlaybackType.LIVE -> channel?.let { channel ->
            context.getString(StringResources.playable_live_on_channel, channel.title)
        }

        PlaybackType.SVOD -> store?.let { store ->
            context.getString(StringResources.playable_svod_on_store, store.name)
        }

        else -> {
            // Other contexts use the store name. With an end date but no store the result is null,
            // and without an end date a fixed no-end-date text is shown.
            val endDate = availabilityEndDate
            if (endDate != null) {
                store?.let { s -> formatChannelRemainingTime(context, endDate, s.name) }
            } else {
                context.getString(StringResources.playable_no_end_date)
            }
        }
    }
}

fun formatRemainingTime(context: Context, endDate: Long): String? {
    val hoursLeft = DateFormatter.hoursUntil(endDate)
    return when {
        hoursLeft > 720 -> null
        // Days use integer division: 100 hours gives 4 days, 71 hours gives 2.
        hoursLeft >= 48 -> context.resources.getString(StringResources.remaining_days, hoursLeft / 24)
        hoursLeft in 3..47 -> context.resources.getString(StringResources.remaining_hours, hoursLeft)
        else -> context.resources.getString(
            StringResources.remaining_until, DateFormatter.formatTwelveHour(context, endDate)
        )
    }
}

private fun formatChannelRemainingTime(
    context: Context,
    endDate: Long,
    channelName: String,
): String? {
    val hoursLeft = DateFormatter.hoursUntil(endDate)
    return when {
        hoursLeft > 720 -> null
        hoursLeft >= 48 -> context.resources.getQuantityString(
            PluralsIds.remaining_days_on_channel, hoursLeft / 24, hoursLeft / 24, channelName
        )

        hoursLeft in 3..47 -> context.resources.getQuantityString(
            PluralsIds.remaining_hours_on_channel, hoursLeft, hoursLeft, channelName
        )

        else -> context.resources.getString(
            StringResources.remaining_until_on_channel, DateFormatter.formatTwelveHour(context, endDate), channelName
        )
    }
}

fun PlayableItem.findPackOfferName(): String? {
    return if (playableContext == PlaybackType.PACK) {
        // Returns the first offer whose packId is neither null nor empty; other contexts never
        // yield a name.
        this.option?.playableItemOptionOffers?.find { !it.packId.isNullOrEmpty() }?.packId
    } else null
}

fun PlayableItem.getThumbnailUrl(context: Context): String? = when (playableContext) {
    PlaybackType.REPLAY, PlaybackType.VOD, PlaybackType.SVOD ->
        store?.images?.getImageUrl(context, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL)

    PlaybackType.LIVE -> channel?.logoUrl
    else -> null
}
