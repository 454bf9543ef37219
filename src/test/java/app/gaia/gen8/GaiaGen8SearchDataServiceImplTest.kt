/*
 * Exercises GaiaGen8SearchDataServiceImpl against a fresh local catalogue backend. It checks paged
 * results, suggestions with the keyword sent, and search history kept in Room. The history is
 * newest first, skips queries with no results, and drops a query when saveSearch is given that
 * query. A second test switches the config to the v3 search path. After each test the history is
 * cleared, then the backend is closed.
 */
package app.gaia.gen8

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CatalogFixture

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GaiaGen8SearchDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = CatalogFixture()
    /** The search repository as the injector builds it (searchRepository). */
    private val service = GaiaGen8SearchDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession)

    @After
    fun tearDown() {
        runBlocking { service.clearHistory() }
        backend.close()
    }

    @Test
    fun searchPagesResultsSuggestsAndKeepsHistoryInRoom() = runBlocking {
        // "voyage" matches only movie-1, and the page count is 1.
        val page = (service.getPagedResults("voyage", 0, 10) as Outcome.Success).value
        assertEquals(listOf("movie-1"), page.results.map { it.id })
        assertEquals(1, page.count)
        assertEquals(listOf("Petit Ours"), (service.getSearchSuggestions("petit", 5) as Outcome.Success).value)
        // Exactly one suggest call is recorded, and it carries the typed text as the keyword
        // parameter.
        assertEquals("petit", backend.calls("/search/autocomplete/suggest").single().query["keyword"])

        service.getPagedResults("ours", 0, 10)
        // No result, no history entry.
        service.getPagedResults("nothing", 0, 10)
        // Newest first: "ours" was searched after "voyage", and "nothing" is absent because it
        // found no results.
        assertEquals(listOf("ours", "voyage"), (service.getSearchHistory(10) as Outcome.Success).value)

        // Removing one query from the history (the history list's delete button).
        service.saveSearch("ours")
        assertEquals(listOf("voyage"), (service.getSearchHistory(10) as Outcome.Success).value)
    }

    @Test
    fun seriesAndPackUsesTheV3Search() = runBlocking {
        // The same backend and session, but a config with seriesAndPackEnabled set, which sends
        // the search to the v3 path.
        val v3 = GaiaGen8SearchDataServiceImpl(app, backend.gaiaConfig(seriesAndPackEnabled = true), backend.gaiaSession)
        val page = (v3.getPagedResults("les", 0, 10, saveToHistory = false) as Outcome.Success).value
        assertEquals(listOf("series-1"), page.results.map { it.id })
        // A single request reaches the v3 text path with the query in its last segment.
        assertEquals(1, backend.calls("/v3/search/text/les").size)
        // The test reads the history through the default service and expects it to be empty.
        assertEquals(emptyList<String>(), (service.getSearchHistory(10) as Outcome.Success).value)
    }
}
