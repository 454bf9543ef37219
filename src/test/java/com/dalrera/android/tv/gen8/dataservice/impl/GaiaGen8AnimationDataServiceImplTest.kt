/*
 * Exercises the animation data service against a CatalogFixture backend. The home menu and a spot
 * come from the backend once and then from the cache. Grid pages split the spot's contents,
 * favourites follow the backend's data, and an expired token yields a failure together with a
 * sign-out. Each test gets a fresh fixture, and tearDown clears the service's cache before closing
 * the fixture, so the next test's first reads reach its own backend.
 */
package com.dalrera.android.tv.gen8.dataservice.impl

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.extension.loadGridPage
import app.model.ApiResult
import app.model.Outcome
import app.model2.RailLayout
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType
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
class GaiaGen8AnimationDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val backend = CatalogFixture()
    /** The menu repository as the injector builds it (menuRepository). */
    private val service = GaiaGen8AnimationDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession)

    @After
    fun tearDown() {
        // clearCache suspends, hence runBlocking.
        runBlocking { service.clearCache() }
        backend.close()
    }

    @Test
    fun homeStructureAndSpotComeFromTheServiceThenFromTheRoomCache() = runBlocking {
        // The cast throws if the result is a Failure, failing the test there.
        val home = (service.getDefaultMenu() as Outcome.Success).value
        assertEquals("Accueil", home.title)
        assertEquals(listOf("spot-onfy", "spot-new", "spot-continue"), home.spots.map { it.id })
        assertEquals(RailLayout.ONFY, home.spots[0].layout)
        assertEquals(listOf("Jeunesse"), home.menus.map { it.title })

        val spot = (service.getSpotContents("spot-new") as Outcome.Success).value
        assertEquals(RailLayout.RAIL_2_3, spot.layout)
        assertEquals(listOf("movie-1", "series-1", "pack-1", "movie-2"), spot.contents.map { it.id })

        // Both answers carried a max-age: the second reads come from Room, not the network.
        service.getDefaultMenu()
        service.getSpotContents("spot-new")
        // Exactly one backend call per path after two reads each shows the second read was not
        // sent to the backend.
        assertEquals(1, backend.calls("/gen8/mobile/v4/home/structure").size)
        assertEquals(1, backend.calls("/spot/spot-new/content").size)
        assertEquals(backend.token, backend.calls("/home/structure").single().query["token"])
    }

    @Test
    fun gridPagesTheSpotAndTheFavouritesFollowTheProfile() = runBlocking {
        // Page 0 with size 3 takes the first three of the spot's four contents; page 1 with the
        // same size holds only the fourth.
        val first = (service.loadGridPage(GridAnimationPagingDataType.Spot("spot-new", null), 0, 3) as Outcome.Success).value
        val second = (service.loadGridPage(GridAnimationPagingDataType.Spot("spot-new", null), 1, 3) as Outcome.Success).value
        assertEquals(listOf("movie-1", "series-1", "pack-1"), first.contents.map { it.id })
        assertEquals(listOf("movie-2"), second.contents.map { it.id })

        // Added to the backend's data after the spot reads; the favourites page must reflect it.
        backend.data.favorites.add("movie-2")
        val favorites = (service.loadGridPage(GridAnimationPagingDataType.Favorites, 0, 10) as Outcome.Success).value
        assertEquals(listOf("movie-2"), favorites.contents.map { it.id })
    }

    @Test
    fun anExpiredTokenFailsAndSignsOut() = runBlocking {
        backend.cas.expireTokens()
        val result = service.getHomeMenu()
        // The failure must carry an ApiResult.WsError, and the backend must have recorded one
        // logout.
        assertTrue(result is Outcome.Failure && result.error is ApiResult.WsError)
        assertEquals(1, backend.logouts)
    }
}
