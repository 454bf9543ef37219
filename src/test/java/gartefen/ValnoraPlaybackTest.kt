package gartefen

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.red.NormeRenApplication
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.Decoders
import standin.StandInServer
import standin.StreamHandler
import videoanalytics.AnalyticsPlugin
import java.util.concurrent.TimeUnit

/**
 * The application's player, as the injector builds it with the video-analytics flag on: a VOD
 * played in it gives the analytics plugin the stream's values (content code, type, duration,
 * protocol, host), its player adapter reports the buffering, and stopping the player stops the view.
 */
@RunWith(RobolectricTestRunner::class)
class ValnoraPlaybackTest {

    companion object {
        private val streams = StreamHandler().add("movie", durationSec = 10)
        private lateinit var server: StandInServer

        /** The server and the base-URL setting come before the application, which reads it. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(streams).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Before
    fun setUp() = Decoders.installAac()

    @Test
    fun aVodPlaybackIsReportedToTheAnalyticsPlugin() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        val player = app.sessionManager.videoPlayer as ValnoraExoPlayerAdapter
        val plugin = ValnoraExoPlayerAdapter::class.java.getDeclaredField("plugin")
            .apply { isAccessible = true }.get(player) as AnalyticsPlugin
        val url = server.baseUrl + streams.manifestPath("movie")
        val vod = MultiDrmMediaStream.newBuilder()
            .setDrmMediaStreams(listOf(DrmMediaStream(Uri.parse(url), MediaStream.StreamProtocol.DASH)))
            .setMediaContent(Gen8MediaContent("movie-1", "The movie", "VOD", null, "group-1", "store-1", "Store", "offer-1", null, 5_400_000L))
            .setType(MediaStream.ContentType.VOD)
            .build()

        player.playMediaStream(vod, true, false, true, 0L)
        player.resumePlayback()
        val deadline = System.currentTimeMillis() + 20_000
        while ("Media3 bufferBegin" !in plugin.events && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        // The load closes any previous view, then the player's adapter reports the buffering.
        assertEquals(listOf("stop", "Media3 bufferBegin"), plugin.events.take(2))
        val options = plugin.options
        assertEquals("movie-1", options.contentCode)
        assertEquals("VOD", options.contentType)
        assertEquals(false, options.isContentIsLive)
        assertEquals(5400.0, options.contentDuration!!, 0.0)
        assertEquals("DASH", options.streamingProtocol)
        assertEquals(url, options.streamUrl)
        assertEquals(Uri.parse(server.baseUrl).host, options.resourceHost)
        assertEquals("gen8", options.appName)
        assertEquals("android", options.deviceCode())

        player.stopAndRelease()
        assertEquals("stop", plugin.events.last())
    }
}
