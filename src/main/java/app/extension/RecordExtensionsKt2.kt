/*
 * Produces a season and episode label, a cast summary text and a rating icon for a RecordDetails.
 * The label follows the same positive-number rules as the Program version.
 */
package app.extension

import android.content.Context
import androidx.annotation.DrawableRes
import app.glide.Drawables
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.record.model.RecordDetails

fun RecordDetails.buildSeasonEpisodeLabel(): String? {
    var label: String? = null
    val season = seasonNumber?.toInt()
    if (season != null && season > 0) label = "S$season"
    val episode = episodeNumber?.toInt()
    if (episode != null && episode > 0) {
        label = if (label.isNullOrEmpty()) "E$episode" else "$label E$episode"
    }
    return label
}

fun RecordDetails.buildCastingText(context: Context): String =
    casting
        .map {
            // Every entry is recast as an actor with no sequence and no images before the shared
            // summary builder runs.
            Casting(
                id = it.id,
                fullName = it.fullName,
                role = Casting.Role2.ACTOR,
                actorRole = it.actorRole,
                sequence = null,
                images = emptyList(),
            )
        }
        .buildCastingSummary(context)

@DrawableRes
fun RecordDetails.getStatusIcon(): Int? = when (moralityLevel) {
    2 -> Drawables.ic_morality_level_2
    3 -> Drawables.ic_morality_level_3
    4 -> Drawables.ic_morality_level_4
    5 -> Drawables.ic_morality_level_5
    else -> null
}
