package com.welvelia.android.gen8.core.app.fip

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.broadcast.rail.ProgramViewHolder
import app.content.ContentOption as ReplayContentOption
import app.content.ContentOptionReplayOffer
import app.content.options.Gen8ContentOptions
import app.content.options.PlaybackType
import app.details.ContentFipFragment
import app.episode.ui.EpisodesAdapter
import app.model.Outcome
import app.model2.GroupType
import channel.dto.ChannelDto
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * The content page as a rail opens it (FipActivity with a content id and universe): the content
 * page loads the details and offers of the content from the stand-in catalogue, titles the page
 * with its store and shows the detail body (FipDetailsFragment) under the player; a rent is refused
 * while the billing stand-in answers unpaid, and the user is told. A pack's page lists its movies, and a similar content
 * opens its own page. The start's stand-in backend (stubs/data) answers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class FipActivityTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    private val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()

    /** The content page of [contentId] as a rail opens it, once signed in. */
    private fun open(contentId: String): FipActivity {
        runBlocking {
            app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
            app.sessionManager.storeDataService.updateStores(false)
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle(contentId, GroupType.PROVIDER))
        return Robolectric.buildActivity(FipActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun page(activity: FipActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ContentFipFragment

    /** The rows of the page's detail body. */
    private fun rows(activity: FipActivity): RecyclerView =
        page(activity).childFragmentManager.findFragmentByTag("content_details")!!.requireView().findViewById(R.id.fip_details_fragment_recycler)

    /** A program row (follow, record, play) of the page's detail body, apart from the body's list. */
    private fun programRow(activity: FipActivity) = ProgramViewHolder(LayoutInflater.from(activity).inflate(R.layout.options_view, null),
        page(activity).childFragmentManager.findFragmentByTag("content_details")!!)

    /** Runs the main looper until [value] gives something, for at most fifteen seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "timed out: " + backend.server.received.map { it.method + " " + it.path } }
    }

    @Test
    fun contentPageShowsTheContentAndRefusesAnUnpaidRent() {
        val activity = open("movie-1")
        val page = page(activity)
        val viewModel = page.contentViewModel

        val deadline = System.currentTimeMillis() + 15_000
        while (viewModel.offerLiveData.value == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

        assertEquals("Le Grand Voyage", page.getContentDetails()?.title)
        // once the store of the content is known, it is shown under the title
        assertEquals("Le Grand Voyage", activity.supportActionBar?.title)
        assertEquals(app.getString(R.string.store_label_vod, "Club VOD"), activity.supportActionBar?.subtitle)
        assertTrue(viewModel.offerLiveData.value is Outcome.Success)
        // the detail body hosted by the page shows the rows of the content
        val body = page.childFragmentManager.findFragmentByTag("content_details")!!
        val rows = body.requireView().findViewById<RecyclerView>(R.id.fip_details_fragment_recycler)
        assertTrue(rows.adapter!!.itemCount > 1)

        // Rent (the offers row, scrolled to) > 3.99 € > Confirm while the billing stand-in answers unpaid:
        // no right is given, and the user is told
        waitFor { rows.scrollToPosition(2); rows.findViewHolderForAdapterPosition(2)?.itemView?.findViewById<View>(R.id.purchase_button)?.takeIf { it.isShown } }
            .performClick()
        val offers = waitFor { page.childFragmentManager.findFragmentByTag("content_select_offer")?.takeIf { it.view != null } }
        waitFor { offers.requireView().findViewById<RecyclerView>(R.id.select_offer_dialog_list).getChildAt(0) }.performClick()
        waitFor { offers.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<View>(R.id.confirm_offer_dialog_confirm_button) }.performClick()
        val notice = activity.supportFragmentManager.findFragmentById(R.id.app_notification_fragment)!!.requireView()
        waitFor { notice.findViewById<TextView>(R.id.badgeTagView).takeIf { it.text == app.getString(R.string.purchase_failure) } }
        assertTrue(backend.catalog.rented.isEmpty())
    }

    @Test
    fun aPackPageListsItsMovies() {
        val activity = open("pack-1")
        val movies = waitFor {
            (rows(activity).adapter as ConcatAdapter).adapters.filterIsInstance<EpisodesAdapter>().singleOrNull()
                ?.snapshot()?.items?.map { it.episode.title }?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("Le Grand Voyage", "Petit Ours"), movies)
    }

    @Test
    fun aSeriesOpenedOnItsSecondSeasonListsThatSeasonsEpisodes() {
        val activity = open("episode-3")
        val episode = waitFor { page(activity).getContentDetails() }
        // the series page, asked for on its second season (the one of episode 3)
        activity.onSerieSelected(episode, Gen8SerieInfo("Les Voisins", "series-1", "season-2", null))
        val episodes = waitFor {
            page(activity).takeIf { it.getContentDetails()?.id == "series-1" }?.let { rows(activity).adapter as ConcatAdapter }
                ?.adapters?.filterIsInstance<EpisodesAdapter>()?.singleOrNull()
                ?.snapshot()?.items?.map { it.episode.id }?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("episode-3"), episodes)
    }

    @Test
    fun aSimilarContentOpensItsPage() {
        val activity = open("movie-1")
        val rows = rows(activity)
        // the user scrolls down to "You may also like" (the last row) and taps its first card
        val card = waitFor {
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            (rows.findViewHolderForAdapterPosition(rows.adapter!!.itemCount - 1)?.itemView as? android.view.ViewGroup)
                ?.findViewById<RecyclerView>(R.id.rail_recycler)?.getChildAt(0)
        }
        card.findViewById<android.view.View>(R.id.rail_item_container).performClick()

        assertEquals("Petit Ours", waitFor { page(activity).getContentDetails()?.title?.takeIf { it != "Le Grand Voyage" } })
    }

    @Test
    fun thePageComesBackWhenRecreatedWhileTheChoiceOfWhatToPlayIsOpen() {
        runBlocking { app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val controller = Robolectric.buildActivity(FipActivity::class.java,
            Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle("movie-1", GroupType.PROVIDER))).setup()
        waitFor { page(controller.get()).getContentDetails() }
        // the content can be played two ways, so the page asks which one
        page(controller.get()).onActionClick(listOf(PlayableItem(PlaybackType.VOD), PlayableItem(PlaybackType.LIVE)))
        ShadowLooper.idleMainLooper()
        // the system recreates the activity (a rotation) with the choice open, restoring it first
        controller.recreate()
        assertEquals("Le Grand Voyage", waitFor { page(controller.get()).getContentDetails()?.title })
    }

    @Test
    fun aProgramRowBoundAgainWatchesTheContentDetailsOnce() {
        val activity = open("movie-1")
        val row = programRow(activity)
        val details = page(activity).contentViewModel.contentDetailsResultLive
        val observers = { (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(details) as SafeIterableMap<*, *>).size() }
        row.bind(null, null, emptyList())
        val once = observers()
        // the row is bound again, as when the list redraws it
        row.bind(null, null, emptyList())
        row.bind(null, null, emptyList())
        assertEquals(once, observers())
    }

    @Test
    fun aProgramRowBoundAgainWithoutAProgramShowsNoRecordButton() {
        val activity = open("movie-1")
        val row = programRow(activity)
        val record = row.itemView.findViewById<View>(R.id.record)
        val start = System.currentTimeMillis() + 3_600_000
        row.bind(null, Program("program-1", "epg-1", start, start + 3_600_000, "Le Grand Voyage", null, null, null, false, false, null, false,
            null, null, null, null, null, null, null, null, null, null, false, null, null, null), emptyList())
        waitFor { record.takeIf { it.visibility == View.VISIBLE } }
        // the same row bound again without a program: the first program's record status goes with it
        row.bind(null, null, emptyList())
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, record.visibility)
    }

    @Test
    fun aProgramRowBoundAgainKeepsNoLabelOrSubtitleOfTheReplayItShowedBefore() {
        val row = programRow(open("movie-1"))
        val channel = ChannelDto(channelId = "channel-1", name = "Canal Un", logo = "", hasAccess = true, channelEpgId = "epg-1",
            serviceId = "service-1", hasStream = true, canCast = false)
        val offer = ContentOptionReplayOffer("offer-1", "VF", 0L, System.currentTimeMillis() + 86_400_000, "", "HD", false,
            listOf(Gen8Stream("WIDEVINE", "DASH", "https://cdn.test/movie-1.mpd")))
        val replay = ReplayContentOption("replay-1", "Le Grand Voyage", null, channel, null, listOf(offer), null)
        row.bind(Gen8ContentOptions(listOf(replay)), null, emptyList())
        val action = row.itemView.findViewById<TextView>(R.id.action)
        val info = row.itemView.findViewById<TextView>(R.id.actionInfo)
        assertEquals(app.getString(R.string.watch_replay), action.text.toString())
        assertTrue(info.text.isNotEmpty())
        // bound again with two ways to play: the row shows neither the replay's label nor its subtitle
        row.bind(Gen8ContentOptions(listOf(replay, replay)), null, emptyList())
        assertEquals(app.getString(R.string.layout_play), action.text.toString())
        assertEquals("", info.text.toString())
    }
}
