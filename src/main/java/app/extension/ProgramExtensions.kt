/*
 * Derives labels, image URLs and state checks from a Program. The image helpers add a fixed height
 * and width query to the chosen URL. isLongFormContent combines air state, prime time, duration
 * and a genre list.
 */
package app.extension

import com.dalrera.android.tv.live.model.Program
import java.util.Locale
import org.slf4j.LoggerFactory

/**
 * Season 2 with episode 5 gives "S2 E5", season 0 with episode 5 gives "E5", and if neither is
 * positive the result is null.
 */
fun Program.buildSeasonEpisodeLabel(): String? {
    var label: String? = null
    val season = seasonNumber?.toInt()
    if (season != null && season > 0) label = "S${season}"
    val episode = episodeNumber?.toInt()
    if (episode != null && episode > 0) {
        label = if (label.isNullOrEmpty()) "E$episode" else "$label E$episode"
    }
    return label
}

fun List<Program>.findCurrentProgramIndex(referenceDateMs: Long): Int {
    // Start is inclusive and end exclusive, so a program ending exactly at the reference time is
    // skipped; returns -1 when none matches.
    return indexOfFirst { program ->
        program.startDateMs <= referenceDateMs && program.endDateMs > referenceDateMs
    }
}

fun Program.isEnded(): Boolean = endDateMs < System.currentTimeMillis()

fun Program.getDisplayTitle(): String? =
    subTitle.orEmpty().ifEmpty { genre }

fun Program.getPosterUrl(): String? =
    image?.let { "$it?h=360&w=640" }

fun Program.getImageUrlWithFallback(canUseImageWithoutTitleAsFallback: Boolean = true): String? {
    // The untitled image is used only when the titled one is null or empty and fallback is
    // allowed.
    val displayImage = if (imageWithTitle.isNullOrEmpty() && canUseImageWithoutTitleAsFallback) {
        image
    } else {
        imageWithTitle
    }
    return displayImage?.let { "$it?h=360&w=640" }
}

private val logger = LoggerFactory.getLogger("ProgramExtension")

private val movieGenres = listOf(
    "concert",
    "film",
    "documentaire",
    "documentaire sportif",
    "magazine",
    "téléfilm",
    "opéra",
    "série",
    "emission sportive",
    "spectacle",
    "théâtre",
    "feuilleton",
    "ballet",
)

fun Program.isLongFormContent(): Boolean {
    val isWatchableLive = isOnAir // On air
    val isOnPrimeTime = isPrimeTime1
    // Integer division truncates: 1,859,999 ms is 30 minutes, which fails the strict over-30
    // checks.
    val durationInMinutes = durationMs / 1000 / 60 // Get duration in minutes
    val isConsideredLongFormContent =
        durationInMinutes > 30 && isLive
    val isRegisteredMovieDuration =
        durationInMinutes > 30 && genre?.lowercase(java.util.Locale.FRANCE)?.let {
            movieGenres.contains(it)
        } ?: false

    return isWatchableLive || isOnPrimeTime || isConsideredLongFormContent || isRegisteredMovieDuration
}
