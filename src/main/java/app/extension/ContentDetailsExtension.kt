/*
 * Derives a season and episode label and a parental rating icon from content details.
 */
package app.extension

import android.text.TextUtils
import app.glide.Drawables
import com.dalrera.android.tv.gen8.model.ContentDetails

/**
 * Season 2 with episode 5 gives "S2 E5", and episode 5 alone gives "E5"; null or non-positive
 * numbers are skipped, so the result is null if neither number is usable.
 */
fun ContentDetails.getSeasonEpisodeLabel(): String? {
    var label: String? = null
    val seasonNumber = seasonNumber
    if (seasonNumber != null && seasonNumber > 0) {
        label = "S$seasonNumber"
    }
    val episodeNumber = episodeNumber
    if (episodeNumber != null && episodeNumber > 0) {
        label =
            if (TextUtils.isEmpty(label)) ("E$episodeNumber") else "$label E$episodeNumber"
    }
    return label
}

/**
 * A null rating counts as 1, so only ratings 2 to 5 get an icon.
 */
fun ContentDetails.getRatingIconRes(): Int? =
    when (parentalRating ?: 1) {
        2 -> Drawables.RATING_2
        3 -> Drawables.RATING_3
        4 -> Drawables.RATING_4
        5 -> Drawables.RATING_5
        else -> null
    }
