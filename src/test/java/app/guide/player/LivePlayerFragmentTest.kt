package app.guide.player

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.settings.AppInfo
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.LicenseHandler
import standin.LiveChannelsHandler
import standin.LiveChannelsHandler.Service
import standin.LiveChannelsHandler.Stream
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler
import java.util.concurrent.TimeUnit

/**
 * A live channel opened as the guide opens it (FipActivity with the channel): the content page
 * hosts the live player, which asks for the channel's live stream and plays it from the stand-in
 * CDN; the channel-up button zaps to the channel with the next number, wrapping round.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class LivePlayerFragmentTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private val cas = CasHandler(mapOf(LOGIN to PASSWORD))
        private val plan = LiveChannelsHandler(cas)
        private val streams = StreamHandler().add("deux", durationSec = 10).add("cinq", durationSec = 10)
        private lateinit var server: StandInServer

        /** The server and the base-URL setting come before the application, which reads it. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), plan, streams, LicenseHandler()
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
            plan.setServices(listOf(
                Service("s5", "u5", "e5", "Cinq", zappingId = 5, streams = listOf(Stream(server.baseUrl + streams.manifestPath("cinq")))),
                Service("s2", "u2", "e2", "Deux", zappingId = 2, streams = listOf(Stream(server.baseUrl + streams.manifestPath("deux")))),
            ))
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun playsTheChannelLiveStreamAndZapsToTheNextNumber() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        val channels = app.sessionManager.channelRepository
        runBlocking {
            app.sessionManager.accountApi.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
            channels.updateChannels(true)
        }
        val channel = channels.getChannelByEpgId("u2")
        assertNotNull(channel)
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.channelBundle(channel!!, null, null))
        // Not made visible: the options menu's cast button needs the data-transport runtime, which the
        // class path lacks.
        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).create().start().postCreate(null).resume().get()

        val live = waitFor { livePlayer(fip)?.takeIf { it.getMediaPlayer()?.mediaStream?.mediaContent?.id == "s2" } }
        assertEquals(2, live.getMediaPlayer()?.mediaStream?.mediaContent?.let { (it as app.deeplink2.ChannelItem).number })
        waitFor { server.received.firstOrNull { it.path.endsWith(streams.manifestPath("deux")) } }

        // Channel up: the channel numbered after 2 is 5, played in the same player.
        live.onChannelUpClick()
        waitFor { live.getMediaPlayer()?.mediaStream?.mediaContent?.id?.takeIf { it == "s5" } }
        waitFor { server.received.firstOrNull { it.path.endsWith(streams.manifestPath("cinq")) } }
        assertTrue(livePlayer(fip) === live)
        // and from the highest number, channel up wraps round to the lowest.
        live.onChannelUpClick()
        waitFor { live.getMediaPlayer()?.mediaStream?.mediaContent?.id?.takeIf { it == "s2" } }
    }

    private fun livePlayer(fip: FipActivity): LivePlayerFragment? =
        fip.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().firstOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<LivePlayerFragment>()?.firstOrNull()

    private fun <T> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            value()?.let { return it }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return value() ?: throw AssertionError("not reached in 20 s")
    }
}
