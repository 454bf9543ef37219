package app.guide.player

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.waitFor
import standin.Decoders
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend

/**
 * A live channel of the start data (StandInBackend, as the start command runs it) opened as the
 * guide opens it (FipActivity with the channel): the content page hosts the live player, which
 * plays the channel's Widevine live stream from the stand-in CDN, with the licence the account's
 * channel is granted, until it is playing and its position moves; the channel-up button zaps to
 * the channel with the next number, wrapping round; in landscape (fullscreen), the info button opens the
 * mini guide, which lists the channels with their programme on air, and a tap on one zaps to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class LivePlayerFragmentTest {

    companion object {
        @ClassRule @JvmField val start = StartBackend()
        private val backend get() = start.backend
    }

    @Test
    fun playsTheChannelLiveStreamAndZapsToTheNextNumber() {
        Decoders.installAac()
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        val channels = app.sessionManager.channelRepository
        runBlocking {
            app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
            channels.updateChannels(true)
        }
        val channel = channels.getChannelByEpgId("330")
        assertNotNull(channel)
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channel!!, null, null))
        val controller = Robolectric.buildActivity(FipActivity::class.java, intent).create().start().postCreate(null).resume().visible()
        val fip = controller.get()

        val live = waitFor { livePlayer(fip)?.takeIf { it.getMediaPlayer()?.mediaStream?.mediaContent?.id == "s3" } }
        assertEquals(3, live.getMediaPlayer()?.mediaStream?.mediaContent?.let { (it as app.deeplink2.ChannelItem).number })
        val exo = waitFor { live.getMediaPlayer()?.getPlayer()?.takeIf { it.playbackState == Player.STATE_READY && it.isPlaying } }
        val position = exo.currentPosition
        waitFor { (exo.currentPosition > position + 500).takeIf { it } }
        assertTrue(backend.server.received.single { it.path.startsWith("/widevine") }.headers.getValue("customdata").contains("&type=LIVEOTT"))

        // Channel up: from the highest number, it wraps round to the lowest, played in the same player.
        live.onChannelUpClick()
        waitFor { live.getMediaPlayer()?.mediaStream?.mediaContent?.id?.takeIf { it == "s1" } }
        waitFor { backend.server.received.firstOrNull { it.path.endsWith("streams/live-s1/manifest.mpd") } }
        assertTrue(livePlayer(fip) === live)
        // and the channel numbered after 1 is 2.
        live.onChannelUpClick()
        waitFor { live.getMediaPlayer()?.mediaStream?.mediaContent?.id?.takeIf { it == "s2" } }

        // Turned to landscape, the player goes fullscreen; its info button opens the mini guide.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        live.requireView().findViewById<View>(R.id.player_info).performClick()
        val list = waitFor { live.childFragmentManager.fragments.filterIsInstance<MiniGuideFragment>().firstOrNull()?.view
            ?.findViewById<RecyclerView>(R.id.searchResultsList)?.takeIf { it.adapter?.itemCount == 3 } }
        // Each row shows its channel's programme on air; the playing channel's row (Canal Deux) is selected.
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        val rows = waitFor { list.children.toList().takeIf { it.isNotEmpty() && it.none { row -> text(row, R.id.guide_channel_list_program_item_title).isEmpty() } } }
        val onAir = mapOf("1" to "Le journal", "2" to "Documentaire nature", "3" to "Info en continu")
        rows.forEach { assertEquals(onAir[text(it, R.id.guide_channel_list_program_item_channel_number)], text(it, R.id.guide_channel_list_program_item_title)) }
        assertEquals("2", text(rows.single { it.isSelected }, R.id.guide_channel_list_program_item_channel_number))
        // A tap on another channel zaps to it: its live segments are fetched.
        val other = rows.first { !it.isSelected }
        val id = "s" + text(other, R.id.guide_channel_list_program_item_channel_number)
        val sent = backend.server.received.size
        other.performClick()
        waitFor { live.getMediaPlayer()?.mediaStream?.mediaContent?.id?.takeIf { it == id } }
        waitFor { backend.server.received.drop(sent).firstOrNull { it.path.contains("streams/live-$id/") && it.path.endsWith(".m4s") } }
    }

    @Test
    fun aNumberTypedOnThePlayersRemoteKeepsItsZero() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        val channels = app.sessionManager.channelRepository
        runBlocking {
            app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
            channels.updateChannels(true)
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channels.getChannelByEpgId("330")!!, null, null))
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).create().start().postCreate(null).resume().visible().get()
        val live = waitFor { livePlayer(fip)?.takeIf { it.getMediaPlayer()?.mediaStream?.mediaContent?.id == "s3" } }

        // The channel's number opens the remote; 1, 0, 2 is channel 102, which the start data has not.
        val view = live.requireView()
        view.findViewById<View>(R.id.player_channel_text).performClick()
        listOf(R.id.mal_player_remote_1, R.id.mal_player_remote_0, R.id.mal_player_remote_2).forEach { view.findViewById<View>(it).performClick() }
        assertEquals("102", view.findViewById<TextView>(R.id.mal_player_remote_channel_number).text.toString())
        assertEquals(app.getString(R.string.ma_channel_unknown), view.findViewById<TextView>(R.id.mal_player_remote_channel_name).text.toString())
    }

    private fun livePlayer(fip: FipActivity): LivePlayerFragment? =
        fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<LivePlayerFragment>()?.firstOrNull()
}
