/*
 * Builds replay ad tags with ReplayAdManager, then plays a clear replay through ExoMediaPlayer
 * with that manager as its ad source, against a local server that serves an ad endpoint and a
 * 10-second DASH stream. The ad manager is configured as the app configures it, with indirect
 * loading, and its callback supplies the session, user agent, channel id and launch count that go
 * into the tag. ImaAdsLoader exposes shared lists of started tags and read VAST documents; they
 * are cleared before each test and show what reached the ads loader. The player's DRM, source and
 * playback callbacks do nothing, since the replay needs no licence.
 */
package app.ads

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import app.network.cookie.DrmFactoryCallback
import app.network.cookie.MediaSourceFactoryCallback
import app.player2.PlayerConfiguration
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import config.api.ReportObserver
import drm2.LicenseManager
import media.player.MediaPlayer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.exo.ExoMediaPlayer
import player.exo.PlaybackConfig
import standin.AdServerHandler
import standin.Decoders
import standin.StandInServer
import standin.StreamHandler
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReplayAdManagerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val ads = AdServerHandler()
    private val streams = StreamHandler().add("replay", durationSec = 10)
    private val server = StandInServer(ads, streams).start()

    init {
        // This runs before adManager and the callbacks declared below are built, since Kotlin
        // initializes in declaration order, so they all see the server's URL.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    private val reporter = object : ReportObserver {}

    /** Built as the injector builds it: the app's ad loader configuration, indirect loading. */
    private val adManager = ReplayAdManager(app, AdLoaderConfig("SFRTV8", isDirectAdLoader = false), object : AdLoaderCallback {
        override val analytics: ReportObserver = reporter
        override val sessionId: String = "session-1"
        override val userAgent: String = "normeren-test"
        override val channelId: String = "NORMEREN"
        // The launch count appears in the tag as pvrn=3.
        override val launchCount: Int = 3
    })

    @Before
    fun setUp() {
        Decoders.installAac()
        // The loader's lists outlive a single test, so they are emptied first; otherwise single()
        // below could see entries from another test.
        ImaAdsLoader.startedAdTags.clear()
        ImaAdsLoader.readVasts.clear()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aReplayPlaysWithTheAdBreakOfItsTag() {
        // Building the tag already makes one request to the ad server, as the request checks below
        // show.
        val tag = adManager.buildReplayUrl("tv::m6", "rep::123", 90, PlaybackStartMode.STANDARD, 0)!!

        // The csid is built from the channel id, the part after tv:: in upper case, REPLAY,
        // ANDROID and the name from AdLoaderConfig, with more text after it.
        assertTrue(tag, tag.startsWith(server.baseUrl + "ads/?csid=NORMEREN_M6_REPLAY_ANDROID_SFRTV8_"))
        // caid is the id after rep::, and pvrn is the launch count from the callback.
        assertTrue(tag, tag.contains("&caid=123&pvrn=3"))
        // vdur is the duration of 90 passed in, and codechaine is again the upper-cased part after
        // tv::.
        assertTrue(tag, tag.contains("vdur=90;codechaine=M6&terminalid="))
        val adRequest = ads.requests.single()
        // The ad server received the same caid, so the tag was fetched while it was being built.
        assertEquals("123", adRequest.query["caid"])

        val player = ExoMediaPlayer(app, Handler(Looper.getMainLooper()), PlayerConfiguration(
            callbacks, sourceCallback, clearStreams, controller, null, adManager))
        // The PlayerView gets a parent FrameLayout before it is handed to the player.
        val playerView = PlayerView(app).also { FrameLayout(app).addView(it) }
        player.setVideoView(playerView)
        // A clear DASH replay with one stream entry, carrying the built tag as its VAST URI.
        val replay = MultiDrmMediaStream.newBuilder()
            .setDrmMediaStreams(listOf(DrmMediaStream(android.net.Uri.parse(server.baseUrl + streams.manifestPath("replay")), MediaStream.StreamProtocol.DASH)))
            .setVastUri(android.net.Uri.parse(tag))
            .setType(MediaStream.ContentType.REPLAY)
            .build()
        player.playMediaStream(replay, true, false, true, 0L)

        val deadline = System.currentTimeMillis() + 20_000
        // Advances the main looper in 100 ms steps until the ads loader reads a VAST or 20 seconds
        // pass.
        while (ImaAdsLoader.readVasts.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The VAST prefetched from the ad server is handed inline to the ads loader.
        assertTrue(ImaAdsLoader.startedAdTags.single().startsWith("data:text/xml"))
        assertTrue(ImaAdsLoader.readVasts.single(), ImaAdsLoader.readVasts.single().contains("<Ad id=\"123\">"))
        // There is still only one request, so playback used the prefetched VAST instead of
        // fetching the tag again.
        assertEquals(1, ads.requests.size)
        // The player is released here rather than in tearDown, since only this test builds one.
        player.stopAndRelease()
    }

    @Test
    fun aReplayWithoutIdsHasNoAdTag() {
        // A null channel id gives no tag, and no request reaches the ad server.
        assertNull(adManager.buildReplayUrl(null, "rep::123", 90, PlaybackStartMode.STANDARD, 0))
        assertTrue(ads.requests.isEmpty())
    }

    /** Replays here are clear: nothing asks for a licence. */
    private val clearStreams = object : DrmFactoryCallback() {
        // Reading this throws with the given message, so any licence lookup during a clear replay
        // would fail the test.
        override val dataSourceFactory: LicenseManager get() = error("no licence for a clear stream")
        override val httpClientBuilder: OkHttpClient.Builder get() = OkHttpClient.Builder()
        override val licenseUrl: String get() = server.baseUrl
        override val licenseRequestFactory: ReportObserver = reporter
        override val provisionUrl: String? = null
        override fun resolveUrl(stream: MediaStream): String = ""
    }

    private val sourceCallback = object : MediaSourceFactoryCallback() {
        override fun createStreamSource(stream: MediaStream): MediaSource = throw MediaSourceException()
        override fun getHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        override fun getUserAgent() = "normeren-test"
        override fun getTargetOffsetMs() = 10000L
    }

    private val callbacks = object : PlaybackConfig.PlaybackCallbacks {
        override fun onDrmInfo(info: String) {}
        override fun onProgress(blacklistedTrackIndex: Int) {}
        override fun onReady() {}
        override fun onWarning(ex: Exception) {}
        override fun onPlaybackError(ex: Exception) {}
        override fun onFatalError(ex: Exception) {}
        override val eventRepository: ReportObserver = reporter
        override fun getStreamUrl(stream: MediaStream): String? = null
        override fun buildExtras(stream: MediaStream): Bundle? = null
    }

    private val controller = object : PlaybackConfig.PlayerController {
        override fun attachView(videoView: View) {}
        override fun playStream(mediaStream: MediaStream?) {}
        override fun bindPlayer(player: MediaPlayer) {}
        override fun stop() {}
    }
}
