package app.details

import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

/**
 * Updates the serie info of [ContentFipFragment] from successfully loaded content details.
 */
internal class SerieInfoUpdater(private val fragment: ContentFipFragment) :
    (Outcome<ContentDetails, ApiResult<AppError>>) -> Unit {
    /**
     * Failures and content that is not a serie leave the fragment's serie info untouched.
     */
    fun updateSeriesInfo(result: Outcome<ContentDetails, ApiResult<AppError>>) {
        if (result is Outcome.Success) {
            val details = result.value
            if (details.isSeries) {
                // Only season and serie ids come from the details; the title and images stay
                // null.
                fragment.setSeriesInfo(
                    Gen8SerieInfo(
                        null,
                        details.seriesId,
                        details.seasonId,
                        null
                    )
                )
                // Reads back the info just set; the safe call skips seasons if it returns null.
                fragment.getSeriesInfo()
                    ?.setSeasonInfo(details.seasonTitle, details.seasonNumber)
            }
        }
    }

    override operator fun invoke(
        result: Outcome<ContentDetails, ApiResult<AppError>>
    ) {
        updateSeriesInfo(result)
    }
}
