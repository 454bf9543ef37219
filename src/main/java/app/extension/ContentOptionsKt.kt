/*
 * Turns the options of a Gen8ContentOptions into UI text and store entries: a remaining-time
 * summary, deduplicated providers, a broadcast time label, a remaining duration label and a
 * recency flag. The summary, broadcast label and recency check look only at a list holding exactly
 * one option. The imported ContentOption and the fully qualified app.contentoption.ContentOption
 * are different types, so each gets its own branch. Time strings come from StringResources
 * patterns and the device locale.
 */
package app.extension

import android.content.Context
import app.activityhelper.DateFormatter
import app.content.options.Gen8ContentOptions
import app.content.options.PlaybackType
import app.content.ContentOption
import app.deeplink2.ContentOptionProvider
import app.glide.StringResources
import contentoption.ChannelContent
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import org.slf4j.LoggerFactory

private val LOGGER = LoggerFactory.getLogger("Gen8ContentOptionsExtension")

fun Gen8ContentOptions.getOptionsSummary(context: Context): String? {
    val options = this.options
    return when {
        // Any count other than one, an empty list included, yields no summary.
        options.size != 1 -> null
        else -> when (val option = options.first()) {
            is ContentOption -> {
                when {
                    option.offers.isNotEmpty() -> formatRemainingTime(context, option.offers.first().endDate)
                    else -> null
                }
            }

            is app.contentoption.ContentOption -> {
                val packOfferEndDate = if (option.packOffers.isNotEmpty()) option.packOffers.first().endDate else null
                val vodOfferEndDate = if (option.vodOffers.isNotEmpty()) option.vodOffers.first().endDate else null
                // Takes the later of the first pack offer's and the first vod offer's end dates;
                // with 100 and 200 the summary counts down to 200, and when one is missing the
                // other is used.
                val optionEndDate = when {
                    packOfferEndDate != null && vodOfferEndDate != null -> max(packOfferEndDate, vodOfferEndDate)
                    packOfferEndDate != null -> packOfferEndDate
                    vodOfferEndDate != null -> vodOfferEndDate
                    else -> null
                }
                when {
                    optionEndDate != null -> formatRemainingTime(context, optionEndDate)
                    else -> null
                }
            }

            else -> null
        }
    }
}

/**
 * A null receiver gives an empty list. Only available or playable options contribute, in list
 * order, and a provider name already present is not added again.
 */
fun Gen8ContentOptions?.getStoreEntries(context: Context): List<ContentOptionProvider> {
    if (this == null) return emptyList()

    val entries = mutableListOf<ContentOptionProvider>()

    // Entries with their price, taken from a channel or from a store
    this.options
        .filter { it.isAvailable || it.isPlayable }
        .forEach { option ->
            when (option) {
                is ChannelContent -> {
                    // Channels are keyed by channel name and put the channel number in the logo
                    // slot.
                    if (entries.none { it.providerName == option.channelName }) {
                        entries.add(ContentOptionProvider(
                            providerName = option.channelName,
                            providerLogo = option.number,
                        ))
                    }
                }

                is app.contentoption.ContentOption -> {
                    // An option without a store adds an entry with an empty name and no logo, and
                    // such entries skip the name check, so several can appear.
                    option.store?.let { store ->
                        val entry = ContentOptionProvider(
                            providerName = store.name,
                            providerLogo = store.getFormattedPrice(context),
                        )
                        if (entries.none { it.providerName == store.name }) {
                            entries.add(entry) // Remove duplicates
                        }
                    } ?: entries.add(ContentOptionProvider(providerName = "", providerLogo = null))
                }

                is ContentOption -> {
                    option.store?.let { store ->
                        val entry = ContentOptionProvider(
                            providerName = store.name,
                            providerLogo = store.getFormattedPrice(context),
                        )
                        if (entries.none { it.providerName == store.name }) {
                            entries.add(entry)
                        }
                    } ?: entries.add(ContentOptionProvider(providerName = "", providerLogo = null))
                }
            }
        }

    return entries
}

fun Gen8ContentOptions.getBroadcastTimeLabel(context: Context): String? {
    val options = this.options
    return when {
        options.size != 1 -> null
        else -> when (val option = options.first()) {
            is ContentOption -> {
                when (val diffusionDateMs = option.diffusionDate) {
                    null -> null
                    else -> when {
                        // Today and tomorrow show only the hour and minute in 24-hour form; any
                        // other day, past days included, uses the date pattern from resources.
                        diffusionDateMs.isToday() -> {
                            val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                            context.getString(
                                StringResources.diffusion_today_at,
                                dateFormat.format(diffusionDateMs)
                            )
                        }
                        diffusionDateMs.isTomorrow() -> {
                            val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                            context.getString(
                                StringResources.diffusion_tomorrow_at,
                                dateFormat.format(diffusionDateMs)
                            )
                        }
                        else -> {
                            val dateFormat =
                                SimpleDateFormat(context.getString(StringResources.diffusion_date_pattern), Locale.getDefault())
                            context.getString(
                                StringResources.diffusion_date_at,
                                dateFormat.format(diffusionDateMs)
                            )
                        }
                    }
                }
            }
            else -> null
        }
    }
}

fun Gen8ContentOptions.getDurationLabel(context: Context): String {
    // Only the first VOD or PACK item is used; if that item has no end date, the label is empty
    // even when a later item has one.
    val validPlayableItem = playableItems.find {
        it.playableContext == PlaybackType.VOD || it.playableContext == PlaybackType.PACK
    }?.availabilityEndDate
    return when {
        validPlayableItem != null -> {
            val remainingHours = DateFormatter.hoursUntil(validPlayableItem)
            // For example, 50 hours left shows 2 days and 10 hours shows 10 hours; under 3 hours,
            // negative values included, shows the end time formatted by formatTwelveHour.
            when {
                remainingHours >= 48 -> context.resources.getString(
                    StringResources.remaining_days, remainingHours / 24
                )
                remainingHours in 3..<48 -> context.resources.getString(
                    StringResources.remaining_hours, remainingHours
                )
                else -> context.resources.getString(
                    StringResources.remaining_until_time,
                    DateFormatter.formatTwelveHour(context, validPlayableItem)
                )
            }
        }
        else -> ""
    }
}

fun Gen8ContentOptions.isRecent(): Boolean {
    if (options.size != 1) return false
    return when (val option = options.first()) {
        is ContentOption -> {
            val broadcastTime = option.diffusionDate ?: return false
            // The cutoff is 36 hours before now, so a broadcast at or after that instant counts as
            // recent; options without a diffusion date, or of another type, do not.
            val threeDaysAgo = System.currentTimeMillis() - 129_600_000L // 36 hours in ms
            broadcastTime >= threeDaysAgo
        }
        else -> false
    }
}
