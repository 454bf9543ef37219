/*
 * Checks the store repository against a catalog fixture that serves the CDN files and counts calls
 * per path. A forced update fills the stores, which are then read as a list, by id and by SI code,
 * followed by categories, sub-categories and product pages. A last, non-forced update checks that
 * the store list stays fresh.
 */
package dataservice

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import app.model2.Item
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.CatalogFixture

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GaiaGen8StoreDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = CatalogFixture()
    /** The store repository as the injector builds it (storeRepository / storeDataService). */
    private val service = GaiaGen8StoreDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession)

    @After
    fun tearDown() {
        // Clears what updateStores saved before closing the fixture, so each test begins with no
        // stores.
        runBlocking { service.clearStores() }
        backend.close()
    }

    @Test
    fun storesCategoriesAndProductsComeFromTheCdnAndStoresAreKeptInRoom() = runBlocking {
        // Forced update; the cast throws if the outcome is not a success, which fails the test
        // here.
        assertEquals(true, (service.updateStores(true) as Outcome.Success).value)
        assertEquals(setOf("store-vod", "store-replay"), service.getStores().map { it.id }.toSet())
        assertEquals("Club VOD", service.fetchStore("store-vod")?.name)
        assertEquals(listOf("store-vod"), service.getStoresBySiCode("SI-VOD").map { it.id })

        val categories = (service.getStoreCategories("store-vod") as Outcome.Success).value
        assertEquals(listOf("cat-films", "cat-series"), categories.map { it.id })
        // A leaf category of products, and one with sub-categories.
        assertTrue(categories[0] is Item.Primary)
        assertTrue(categories[1] is Item.Secondary)
        assertEquals(listOf("Comedies"), (service.getCategories("cat-series") as Outcome.Success).value.map { it.title })

        // With 0 and 1 only the first product comes back, whereas the rail call with 10 returns
        // both.
        val firstPage = (service.getStoreContents("cat-films", 0, 1) as Outcome.Success).value
        val rail = (service.getCategoryContents("cat-films", 10) as Outcome.Success).value
        assertEquals(listOf("movie-1"), firstPage.map { it.id })
        assertEquals(listOf("movie-1", "movie-2"), rail.map { it.id })
        // The store list is fresh for a day (the refresh the service starts when built may have fetched it too).
        val fetched = backend.calls("/stores/vod").size
        service.updateStores()
        assertEquals(fetched, backend.calls("/stores/vod").size)
    }
}
