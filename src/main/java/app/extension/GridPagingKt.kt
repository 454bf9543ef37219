package app.extension

import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.SpotContents
import app.repository2.MenuRepository
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType

/**
 * Loads one page of the grid from the repository call matching the paging type.
 */
suspend fun MenuRepository.loadGridPage(
    type: GridAnimationPagingDataType,
    page: Int,
    size: Int,
): Outcome<SpotContents, ApiResult<AppError>> = when (type) {
    is GridAnimationPagingDataType.Spot -> getSpotContentsPage(
        type.spotId,
        page,
        size,
    )

    is GridAnimationPagingDataType.Tile -> getTileContents(
        type.tileId,
        page,
        size,
    )

    is GridAnimationPagingDataType.Favorites -> getPagedSpots(
        page,
        size,
    )

    is GridAnimationPagingDataType.Purchases -> getPagedTiles(
        page,
        size,
    )
    is GridAnimationPagingDataType.Unknown -> Outcome.Failure(
        ApiResult.AppError(AppError.MessageError("Unknown"))
    )
}
