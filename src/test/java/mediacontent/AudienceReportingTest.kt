/*
 * Plays a 10-second DASH VOD served by a local stream server in ExoMediaPlayer under Robolectric
 * and checks that the player hands an audience report to its PlaybackReporter, carrying the
 * content's media id and store id. The other collaborators do nothing, except that the DRM
 * callback throws if its licence manager is read and the source callback throws from
 * createStreamSource. The player is built from these objects in declaration order, and the test
 * advances the main looper and sleeps until a report arrives or 20 seconds pass.
 */
package mediacontent

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.exoplayer.source.MediaSource
import androidx.test.core.app.ApplicationProvider
import app.network.cookie.DrmFactoryCallback
import app.network.cookie.MediaSourceFactoryCallback
import app.playback2.DrmSystem
import app.playback2.MediaType
import app.playback2.PlaybackReporter
import app.playback2.TransportType
import app.playback2.VideoType
import app.player2.PlayerConfiguration
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import config.api.ReportObserver
import drm2.LicenseManager
import media.player.MediaPlayer
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import player.exo.ExoMediaPlayer
import player.exo.PlaybackConfig
import standin.Decoders
import standin.StandInServer
import standin.StreamHandler
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudienceReportingTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Registers one stream named "movie" lasting 10 seconds; its manifest path is resolved in the
     * test.
     */
    private val streams = StreamHandler().add("movie", durationSec = 10)
    private val server = StandInServer(streams).start()

    init {
        // Runs after server is initialised and before the player is built, so the property holds
        // this test's server URL.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    /** The audience reports, as the backend's reporter receives them. */
    private val vodReports = CopyOnWriteArrayList<Pair<String?, String?>>()
    private val audience = object : PlaybackReporter {
        override suspend fun reportVodAudience(
            mediaIdentifier: String?, groupId: String?, storeId: String?, offerId: String?, currentTimeMs: Long?,
            totalTimeMs: Long?, videoType: VideoType?, transportType: TransportType?, encryption: DrmSystem?,
            mediaType: MediaType?, logSequence: Int?, url: String?, captionTrackLanguageCode: String?,
            audioTrackLanguageCode: String?, streamIndex: Int?, isEnded: Boolean
        ) {
            // Only the media identifier and store id are kept; all other report fields are
            // ignored.
            vodReports.add(mediaIdentifier to storeId)
        }

        override suspend fun reportLiveAudience(
            channelName: String?, channelServiceId: String?, logicalNumber: Int?, groupId: String?, videoType: VideoType?,
            transportType: TransportType?, encryption: DrmSystem?, logSequence: Int?, url: String?,
            captionTrackLanguageCode: String?, audioTrackLanguageCode: String?, streamIndex: Int?, watchDurationSec: Long?
        ) {}
    }

    private val reporter = object : ReportObserver {}

    private val clearStreams = object : DrmFactoryCallback() {
        // Reading this throws, so a clear stream must play without a licence manager.
        override val dataSourceFactory: LicenseManager get() = error("no licence for a clear stream")
        override val httpClientBuilder: OkHttpClient.Builder get() = OkHttpClient.Builder()
        override val licenseUrl: String get() = server.baseUrl
        override val licenseRequestFactory: ReportObserver = reporter
        override val provisionUrl: String? = null
        override fun resolveUrl(stream: MediaStream) = ""
    }

    private val sourceCallback = object : MediaSourceFactoryCallback() {
        // Throws if called, so the player must build its source for the stream without this
        // callback.
        override fun createStreamSource(stream: MediaStream): MediaSource = throw MediaSourceException()
        override fun getHttpClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        override fun getUserAgent() = "normeren-test"
        // Target offset of 10 000 ms.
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

    /** The player as the injector configures it, with the audience reporter of the backend. */
    private val player = ExoMediaPlayer(app, Handler(Looper.getMainLooper()),
        PlayerConfiguration(callbacks, sourceCallback, clearStreams, controller, audience, null))

    @Before
    fun setUp() = Decoders.installAac()

    @After
    fun tearDown() {
        // Releases the player before its stream server closes.
        player.stopAndRelease()
        server.close()
    }

    @Test
    fun aVodPlaybackReportsItsPositionToTheAudienceService() {
        // The manifest URI is the server's base URL plus the path of "movie"; the content gives
        // media id "movie-1" and store id "store-1", the pair the assertion expects.
        val vod = MultiDrmMediaStream.newBuilder()
            .setDrmMediaStreams(listOf(DrmMediaStream(android.net.Uri.parse(server.baseUrl + streams.manifestPath("movie")), MediaStream.StreamProtocol.DASH)))
            .setMediaContent(Gen8MediaContent("movie-1", "The movie", "VOD", null, "group-1", "store-1", "Store", "offer-1", null))
            .setType(MediaStream.ContentType.VOD)
            .build()

        player.playMediaStream(vod, true, false, true, 0L)
        player.resumePlayback()

        val deadline = System.currentTimeMillis() + 20_000
        // Each round sleeps 50 ms of real time, then advances the main looper's clock by 100 ms,
        // until a report arrives or the 20-second deadline passes.
        while (vodReports.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertTrue(vodReports.isNotEmpty())
        // The first report must be for this content: "movie-1" and "store-1" come from the first
        // and sixth values given to Gen8MediaContent.
        assertEquals("movie-1" to "store-1", vodReports.first())
    }
}
