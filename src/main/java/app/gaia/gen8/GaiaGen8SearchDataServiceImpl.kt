/*
 * Serves search for the repository layer by sending queries and suggestion requests to a
 * web-service provider and keeping a local history table in the Gen8 database. The config's
 * seriesAndPackEnabled flag picks between the V2 and V3 provider calls, and each provider outcome
 * is rewrapped as the repository's Outcome. Result pages with at least one hit are written to
 * history and the table is then trimmed, while getSearchHistory and clearHistory read and wipe
 * that same table.
 */
package app.gaia.gen8

import android.content.Context
import app.data.entity.SearchHistoryEntity
import app.gen8.convert.toContent
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import app.model2.PagedResults
import app.repository2.SearchRepository
import app.repository2.SessionRepository
import app.search.GaiaSearchWsProvider
import com.dalrera.android.tv.gen8.database.Gen8Database
import com.dalrera.android.tv.gen8.model.Content
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

internal class GaiaGen8SearchDataServiceImpl(
    context: Context,
    private val config: GaiaGen8DataServiceConfig,
    callback: SessionRepository
) : SearchRepository {

    companion object {
        private val logger = LoggerFactory.getLogger(GaiaGen8SearchDataServiceImpl::class.java)
    }

    private val database = Gen8Database.getInstance(context)

    private val dataSource = GaiaSearchWsProvider(config, callback)

    override suspend fun clearHistory() {
        // Runs under NonCancellable so the delete still completes if the calling coroutine is
        // cancelled partway through.
        withContext(NonCancellable) {
            database.searchHistoryDao().deleteAll()
        }
    }

    override suspend fun saveSearch(query: String): Outcome<Boolean, Nothing?> {
        return Outcome.Success(database.searchHistoryDao().deleteByQuery(query) == 1)
    }

    override suspend fun getSearchSuggestions(query: String, size: Int): Outcome<List<String>, ApiResult<AppError>> {
        // V2 endpoints are used when series and packs are off and V3 when they are on;
        // getPagedResults applies the same switch.
        val result = if (!config.seriesAndPackEnabled) {
            dataSource.getAutocompleteSuggestionsV2(query, size)
        } else {
            dataSource.getAutocompleteSuggestionsV3(query, size)
        }
        return when (result) {
            is Outcome.Success -> Outcome.Success(result.value)
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getPagedResults(query: String, page: Int, size: Int, saveToHistory: Boolean): Outcome<PagedResults<Content>, ApiResult<AppError>> {
        val result = if (!config.seriesAndPackEnabled) {
            dataSource.getSearchResultsV2(query, page, size)
        } else {
            dataSource.getSearchResultsV3(query, page, size)
        }
        return when (result) {
            is Outcome.Success -> {
                // save in history if successful
                if (result.value.count > 0 && saveToHistory) {
                    database.searchHistoryDao().insertAll(SearchHistoryEntity(query, System.currentTimeMillis()))
                    // Trimming right after each insert keeps the history table bounded after every
                    // new entry.
                    database.searchHistoryDao().trimHistory()
                }
                // mapNotNull drops any item that toContent cannot convert, so content can hold
                // fewer items than the provider returned.
                Outcome.Success(PagedResults(result.value.page, result.value.size, result.value.count, result.value.content.mapNotNull { it.toContent() }))
            }
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun getSearchHistory(size: Int): Outcome<List<String>, Nothing?> {
        return Outcome.Success(database.searchHistoryDao().findRecent(size).map { it.query })
    }
}
