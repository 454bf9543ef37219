/*
 * Declares search calls covering history, suggestions, paged results and saving a query. History
 * reads and saves use Nothing? as the failure type.
 */
package app.repository2

import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.PagedResults
import com.dalrera.android.tv.gen8.model.Content

interface SearchRepository {
    suspend fun getSearchHistory(size: Int): Outcome<List<String>, Nothing?>
    suspend fun getSearchSuggestions(query: String, size: Int): Outcome<List<String>, ApiResult<AppError>>
    /**
     * saveToHistory defaults to true, so callers must pass false to opt out.
     */
    suspend fun getPagedResults(query: String, page: Int, size: Int, saveToHistory: Boolean = true): Outcome<PagedResults<Content>, ApiResult<AppError>>
    suspend fun saveSearch(query: String): Outcome<Boolean, Nothing?>
    suspend fun clearHistory()
}
