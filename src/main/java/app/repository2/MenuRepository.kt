/*
 * Declares menu and spot loading calls that return an Outcome of either a Structure or
 * SpotContents, with an ApiResult<AppError> on failure. Menu structure and spot contents can be
 * requested from a CDN through a fromCdn flag, which defaults to false.
 */
package app.repository2

import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.SpotContents
import app.model2.Structure

interface MenuRepository {
    suspend fun clearCache()
    suspend fun getHomeMenu(): Outcome<Structure, ApiResult<AppError>>
    suspend fun getMenu(): Outcome<Structure, ApiResult<AppError>>
    suspend fun getDefaultMenu(): Outcome<Structure, ApiResult<AppError>>
    suspend fun getMenuStructure(menuId: String, fromCdn: Boolean = false,): Outcome<Structure, ApiResult<AppError>>
    /**
     * Tiles and spots are fetched by id, with page and size bounding each page.
     */
    suspend fun getTileContents(tileId: String, page: Int, size: Int): Outcome<SpotContents, ApiResult<AppError>>
    suspend fun getSpotContentsPage(spotId: String, page: Int, size: Int, ): Outcome<SpotContents, ApiResult<AppError>>
    suspend fun getSpotContents(spotId: String, fromCdn: Boolean = false,): Outcome<SpotContents, ApiResult<AppError>>

    /**
     * Listings of spots, menus and tiles all use the same SpotContents result type.
     */
    suspend fun getPagedSpots(page: Int, size: Int): Outcome<SpotContents, ApiResult<AppError>>
    suspend fun getPagedMenus(page: Int, size: Int): Outcome<SpotContents, ApiResult<AppError>>
    suspend fun getPagedTiles(page: Int, size: Int): Outcome<SpotContents, ApiResult<AppError>>
}
