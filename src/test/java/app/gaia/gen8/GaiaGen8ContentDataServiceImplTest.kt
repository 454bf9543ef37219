/*
 * Exercises GaiaGen8ContentDataServiceImpl against a fresh local catalogue backend for each test.
 * The tests cover favourites mirrored into Room, progress synced from the catalogue, details,
 * episodes, next episode and similar contents. Each result is unwrapped from Outcome.Success by a
 * cast, so a failure outcome fails the test with a cast error. LiveData reads go through the now
 * helper, which drives the main looper until a value appears. After each test, refreshContent is
 * called on the service while the backend is still open, and only then is the backend closed.
 */
package app.gaia.gen8

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import app.model.Outcome
import app.model2.EpgSource
import app.model2.GroupType
import channel.dto.ContentRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.CatalogFixture
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GaiaGen8ContentDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A new backend per test instance, so the catalogue state seeded in one test does not reach
     * the next.
     */
    private val backend = CatalogFixture()
    /** The content repository as the injector builds it (contentRepository). */
    private val service = GaiaGen8ContentDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession)

    @After
    fun tearDown() {
        runBlocking { service.refreshContent() }
        backend.close()
    }

    /**
     * Observes forever and never removes the observer. It idles the main looper up to 20 times,
     * with 50 ms sleeps in between, and returns the first non-null value, or null after about a
     * second.
     */
    private fun <T> LiveData<T>.now(): T? {
        var value: T? = null
        observeForever { value = it }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); if (value != null) return value; Thread.sleep(50) }
        return value
    }

    @Test
    fun favouriteAddedFromTheDetailPageIsMirroredInRoomThenRemoved() = runBlocking {
        // The detail page's favourite button: ManageActionViewModel.addFavorite / deleteFavorite.
        assertTrue(service.getContentTrailers("movie-1", null, GroupType.PROVIDER) is Outcome.Success)
        // The test expects the trailers call to have added movie-1 to the backend's favourites.
        assertEquals(listOf("movie-1"), backend.data.favorites)
        service.updateFavorites()
        // After updateFavorites, Room reports movie-1 as a favourite.
        assertEquals(true, service.observeContent("movie-1", null, GroupType.PROVIDER).now())

        // After this call and a second sync, the test expects the backend list to be empty and
        // Room to report false.
        assertTrue(service.getContentDetailsByGroup("movie-1", null, GroupType.PROVIDER) is Outcome.Success)
        // The favourites are synced again at most once a second.
        Thread.sleep(1100)
        service.updateFavorites()
        assertTrue(backend.data.favorites.isEmpty())
        assertEquals(false, service.observeContent("movie-1", null, GroupType.PROVIDER).now())
        // The PROVIDER group goes out as the universe query parameter, "provider", on the first
        // call recorded for that favourite's path.
        val put = backend.calls("/profiles/profile-1/favorites/movie-1").first()
        assertEquals("provider", put.query["universe"])
    }

    @Test
    fun continueWatchingIsSyncedIntoRoom() = runBlocking {
        // Seeds progress for episode-2: an offset of 600 and a duration of 1500.
        backend.data.progress["episode-2"] = 600L to 1500L
        // The sync reports success with true, and afterwards the seeded progress can be read back
        // for episode-2.
        assertEquals(true, (service.hasRecordings() as Outcome.Success).value)
        val progress = service.getPlurimediaInfo("episode-2", null)
        assertEquals(600L, progress?.watchingOffset)
        assertEquals(1500L, progress?.duration)
        // movie-1 has no progress seeded, so no info is returned.
        assertNull(service.getPlurimediaInfo("movie-1", null))
    }

    @Test
    fun detailsEpisodesAndTheNextEpisodeComeFromTheCatalogue() = runBlocking {
        val details = (service.getContentDetails("series-1", GroupType.PROVIDER) as Outcome.Success).value
        assertEquals("Les Voisins", details.title)
        val episodes = (service.getContentEpisodes("season-1", 0, 10) as Outcome.Success).value
        // Episodes come back in the catalogue's order for season-1.
        assertEquals(listOf("episode-1", "episode-2"), episodes.results.map { it.id })
        // The last episode of season 1 is followed by the first of season 2.
        val next = (service.getNextEpisode("episode-2", "season-1", "series-1") as Outcome.Success).value
        assertEquals("episode-3", next?.id)
        val similar = (service.getSimilarContents("movie-1", "store-vod", EpgSource.EPG) as Outcome.Success).value
        // Similar contents of movie-1 in store-vod hold only movie-2.
        assertEquals(listOf("movie-2"), similar.map { it.id })
    }

    @Test
    fun removingSeveralFavouritesAtOnce() = runBlocking {
        backend.data.favorites.addAll(listOf("movie-1", "movie-2"))
        // The request names only movie-1, so only movie-1 leaves the favourites and movie-2 stays.
        val result = service.getFavoriteContents(listOf(ContentRequest("movie-1", GroupType.PROVIDER)))
        assertTrue(result is Outcome.Success)
        assertEquals(listOf("movie-2"), backend.data.favorites)
    }
}
