package app.player

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import animation.AnimationUiState
import app.deeplink2.Layout
import app.details.ContentFipFragment
import app.extension.ContentFactory
import app.model.Outcome
import app.model2.GroupType
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import home.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.Decoders
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * A content played from its page (FipActivity with the content id, as a rail opens it) against the
 * start data (StandInBackend, as the start command runs it): the page's play button hosts the
 * player, which plays the offer's stream until it is playing and its position moves. A rented VOD
 * plays its Widevine stream with the licence of the entitlement the play call gave, and turned to
 * landscape (fullscreen) hides its title and the store under it until turned back; the replay of
 * a channel plays its clear stream, its ad tag sent to the ad server. A VOD played and left comes
 * back with its position in the home's continue-watching rail, through the player's audience report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class PlaybackFragmentTest {

    /** The application is created before the test instance: the backend and its setting come first. */
    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()

    @Before
    fun signIn() = runBlocking {
        backend.server.received.clear()
        Decoders.installAac()
        app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
        app.sessionManager.storeDataService.updateStores(false)
        app.sessionManager.channelRepository.updateChannels(true)
        Unit
    }

    @After
    fun signOut() = runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }

    @Test
    fun aRentedVodPlaysWithTheLicenceOfItsEntitlement() {
        val page = open("movie-1", GroupType.PROVIDER)
        backend.catalog.acceptPayments()
        val entitlement = waitFor(page.contentViewModel.rentVodOffer("offer-m1-rent", "movie-1")) as Outcome.Success
        val options = waitFor(page.contentViewModel.askForContentOptionsToConfirmVod("offer-m1-rent", "movie-1", entitlement.value))

        page.onPlay((options as Outcome.Success).value)

        val player = playing(page)
        assertEquals("movie-1", player.getCurrentStream()?.mediaContent?.id)
        val licence = backend.server.received.first { it.path.startsWith("/widevine") }
        val customData = licence.headers.getValue("customdata")
        val played = Regex("entitlementId=([^&]+)&type=VOD").find(customData)!!.groupValues[1]
        assertEquals("offer-m1-rent", backend.catalog.entitlements[played])

        // Turned to landscape, the player goes fullscreen: the title and the store under it are hidden; in portrait they come back.
        val bar = pageActivity!!.get().supportActionBar!!
        val store = app.getString(R.string.store_label_vod, "Club VOD")
        assertEquals(store, bar.subtitle)
        RuntimeEnvironment.setQualifiers("+land")
        pageActivity!!.configurationChange()
        assertEquals("" to null, bar.title.toString() to bar.subtitle)
        RuntimeEnvironment.setQualifiers("+port")
        pageActivity!!.configurationChange()
        assertEquals("Le Grand Voyage" to store, bar.title.toString() to bar.subtitle)
    }

    @Test
    fun theReplayPlaysWithItsAdTag() {
        val page = open("replay-1", GroupType.AGGREGATE)
        val options = waitUntil { (page.contentViewModel.offerLiveData.value as? Outcome.Success)?.value?.takeIf { it.playableItems.isNotEmpty() } }

        page.onPlay(options)

        playing(page)
        val adTag = backend.server.received.single { it.path.startsWith("/ads") }
        assertTrue(adTag.query.toString(), adTag.query.getValue("caid") == "replay-1")
        assertTrue(backend.server.received.none { it.path.startsWith("/widevine") })
    }

    @Test
    fun aPlayedVodsPositionComesBackInTheContinueWatchingRail() {
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        val home = ViewModelProvider.create(ViewModelStore(), HomeViewModel.factory, extras)[HomeViewModel::class.java]
        // played twice, each time further on; the home tab reloads as it comes back in front
        for (reached in listOf(60_000L, 90_000L)) {
            val page = open("movie-2", GroupType.PROVIDER)
            page.onPlay(waitUntil { (page.contentViewModel.offerLiveData.value as? Outcome.Success)?.value?.takeIf { it.playableItems.isNotEmpty() } })
            val exo = playing(page).getMediaPlayer()!!.getPlayer()!!
            // the viewer moves on, then leaves the page
            exo.seekTo(reached)
            waitUntil { (exo.currentPosition > reached + 1_000).takeIf { it } }
            pageActivity!!.pause().stop().destroy()

            val (position, duration) = waitUntil { backend.catalog.progress["movie-2"]?.takeIf { it.first >= reached } }
            home.loadHomeAnimation()
            val watched = waitUntil { ((home.state.value as? AnimationUiState.HasAnimation)?.animation as? Layout.Feed)?.rails
                ?.singleOrNull { it.id == "spot-continue" }?.contents?.singleOrNull { it.id == "movie-2" }?.takeIf { it.watchingOffset == position } }
            assertEquals(position.toFloat() / duration, ContentFactory.getContinueWatchingProgress(watched))
        }
    }

    @Test
    fun thePlayerKeepsTheMediaSessionItsPageBuilt() {
        val page = open("movie-2", GroupType.PROVIDER)
        page.onPlay(waitUntil { (page.contentViewModel.offerLiveData.value as? Outcome.Success)?.value?.takeIf { it.playableItems.isNotEmpty() } })
        val player = playing(page).getMediaPlayer()!!
        assertSame(player.getPlayer(), player.getMediaSession()?.player)
    }

    private var pageActivity: ActivityController<FipActivity>? = null

    private fun open(contentId: String, universe: GroupType): ContentFipFragment {
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle(contentId, universe))
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup().also { pageActivity = it }.get()
        return waitUntil { fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()?.takeIf { it.getContentDetails() != null } }
    }

    /** The page's player once it plays: ready, and its position moving on. */
    private fun playing(page: ContentFipFragment): PlaybackFragment {
        val fragment = waitUntil { page.childFragmentManager.fragments.filterIsInstance<PlaybackFragment>().firstOrNull() }
        val exo = waitUntil { fragment.getMediaPlayer()?.getPlayer()?.takeIf { it.playbackState == Player.STATE_READY && it.isPlaying } }
        val position = exo.currentPosition
        waitUntil { (exo.currentPosition > position + 500).takeIf { it } }
        return fragment
    }

    private fun <T> waitFor(live: androidx.lifecycle.LiveData<T>): T {
        var value: T? = null
        live.observeForever { value = it }
        return waitUntil { value }
    }

    private fun <T> waitUntil(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            value()?.let { return it }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return value() ?: throw AssertionError("not reached in 20 s")
    }
}
