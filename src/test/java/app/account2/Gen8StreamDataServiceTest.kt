/*
 * Builds a VOD stream with Gen8StreamDataService and plays it on ExoMediaPlayer against a local
 * server that serves a DASH movie and a licence endpoint granting one entitlement. Robolectric
 * shadows the platform MediaDrm, and the player is wired by hand: the DRM callback resolves
 * licence requests through MediaLicenseDataServiceImpl, and the other callbacks do nothing. The
 * first test checks the stream picked, the start position, and the manifest and licence requests
 * the server logged. The second checks the failures for an unsupported context and for an offer
 * with no usable stream. Each test releases the player before closing the server.
 */
package app.account2

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.exoplayer.source.MediaSource
import androidx.test.core.app.ApplicationProvider
import app.content.options.PlaybackType
import app.executor.TaskExecutors
import app.model.ApiResult
import app.model.Outcome
import app.network.cookie.DrmFactoryCallback
import app.network.cookie.MediaSourceFactoryCallback
import app.offline.license.DownloadTask
import app.offline.license.ExoMediaLicenseConfig
import app.offline.license.MediaLicenseDataServiceImpl
import app.player2.PlayerConfiguration
import app.repository3.ChannelRepository
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOption
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import config.api.ReportObserver
import kotlinx.coroutines.runBlocking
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
import runtime.RedRuntimeConfig
import standin.Decoders
import standin.LicenseHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.Executors

/**
 * Playing a VOD from its detail page: the stream comes from the offer's DRM stream list, the
 * licence request goes to the Widevine licence server of the settings (the offer gives none) with
 * the entitlement in its CustomData, and playback starts at the resume position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowMediaDrm::class])
class Gen8StreamDataServiceTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The server serves a 10-second movie under the id movie, and the licence handler grants only
     * the entitlement ent-movie.
     */
    private val streams = StreamHandler().add("movie", durationSec = 10, contentId = "movie")
    private val licences = LicenseHandler().grant("ent-movie")
    private val server = StandInServer(streams, licences).start()

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so the property
        // already holds the server's URL when settings and everything after it are built.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    /**
     * The licence config, the DRM callback and the source callback all read this, so it must stay
     * below the init block.
     */
    private val settings = AppInfo(app)

    /** What the VOD path never reads: the live channels. */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> throw UnsupportedOperationException(m.name) } as T

    /**
     * Only the channel repository is a proxy that throws UnsupportedOperationException on any
     * call, so a VOD path that touches it fails at once.
     */
    private val service = Gen8StreamDataService(unused<ChannelRepository>(), null, RedRuntimeConfig(app))

    /**
     * The licence URL here is the widevine service URL of the settings, where the first test
     * expects the request because the offer names no licence server.
     */
    private val licenceManager = MediaLicenseDataServiceImpl(
        app,
        ExoMediaLicenseConfig(false, "normeren-test", settings.serviceUrl("widevine"), "device-1", "Pixel"),
        object : DownloadTask() {
            override val downloadContent = OkHttpClient()
        }.apply { downloadId = "sso-token" },
        object : TaskExecutors {
            // Network and disk work each get their own single-thread executor.
            override val networkExecutor = Executors.newSingleThreadExecutor()
            override val diskExecutor = Executors.newSingleThreadExecutor()
        }
    )

    private val reporter = object : ReportObserver {
        override fun onEvent(event: Event) {}
    }

    private val drmCallback = object : DrmFactoryCallback() {
        override val dataSourceFactory = licenceManager
        override val httpClientBuilder: OkHttpClient.Builder get() = settings.httpClientBuilder
        override val licenseUrl: String get() = settings.baseUrl
        override val licenseRequestFactory: ReportObserver = reporter
        override val provisionUrl: String = settings.serviceUrl("widevine")
        // Each licence URL is resolved from the stream's entitlement id through the licence
        // manager, and the first test expects that id to reach the request's customdata header.
        override fun resolveUrl(stream: MediaStream) = licenceManager.fetchEntitlementToken(stream, stream.entitlementId)
    }

    private val sourceCallback = object : MediaSourceFactoryCallback() {
        override fun createStreamSource(stream: MediaStream): MediaSource = throw MediaSourceException()
        override fun getHttpClientBuilder(): OkHttpClient.Builder = settings.httpClientBuilder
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
        override fun getStreamUrl(stream: MediaStream) = stream.mediaContent?.title
        override fun buildExtras(stream: MediaStream): Bundle? = null
    }

    private val controller = object : PlaybackConfig.PlayerController {
        override fun attachView(videoView: View) {}
        override fun playStream(mediaStream: MediaStream?) {}
        override fun bindPlayer(player: MediaPlayer) {}
        override fun stop() {}
    }

    private val player = ExoMediaPlayer(
        app, Handler(Looper.getMainLooper()),
        PlayerConfiguration(callbacks, sourceCallback, drmCallback, controller, null, null)
    )

    private val movie = Gen8MediaContent("movie", "Movie", "provider", null, null, "store-1", "Store", "offer-1", null)

    private fun item(context: PlaybackType, streams: List<Gen8Stream>) = PlayableItem(
        context,
        option = PlayableItemOption(
            "product-1",
            listOf(PlayableItemOptionOffer(null, null, "offer-1", "VOD", "RENT", false, streams))
        )
    )

    /**
     * Registers AAC decoding before each test, so the movie's audio track can be played.
     */
    @Before
    fun setUp() = Decoders.installAac()

    @After
    fun tearDown() {
        // The player is released first, then the server it was loading from is closed.
        player.stopAndRelease()
        server.close()
    }

    @Test
    fun playsTheOffersWidevineStreamWithTheEntitlement() {
        // The FAIRPLAY stream comes first, yet the result must hold only the DASH stream marked
        // WIDEVINE.
        val offerStreams = listOf(
            Gen8Stream("FAIRPLAY", "HLS", server.baseUrl + "streams/movie/master.m3u8"),
            Gen8Stream("WIDEVINE", "DASH", server.baseUrl + streams.manifestPath("movie"))
        )

        val result = runBlocking { service.getContentMultiDrmMediaStream(movie, item(PlaybackType.VOD, offerStreams), "ent-movie", 600) }

        val stream = (result as Outcome.Success).value
        assertEquals(MediaStream.ContentType.VOD, stream.type)
        assertEquals(listOf(MediaStream.StreamProtection.WIDEVINE), stream.drmMediaStreams.map { it.protection })
        player.playMediaStream(stream, true, false, true, 4_000L)
        // The position is read right after the call, before the looper runs, so it must already be
        // the requested 4 000 ms.
        assertEquals(4_000L, player.getPlayer()!!.currentPosition)
        val deadline = System.currentTimeMillis() + 20_000
        // Manifest and licence requests happen off the test thread. The loop advances the main
        // looper in 100 ms steps until a licence request is logged or 20 seconds pass.
        while (licences.requests.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals("/streams/movie/manifest.mpd", server.received.first { it.path.startsWith("/streams") }.path)
        assertEquals("/widevine/", licences.requests.first().path)
        // getValue throws if the logged licence request carried no customdata header.
        val customData = licences.requests.first().headers.getValue("customdata")
        assertTrue(customData, customData.contains("entitlementId=ent-movie&type=VOD"))
    }

    @Test
    fun refusesAContextItDoesNotPlayAndAnOfferWithOnlyFairPlay() {
        // The LIVE item has no streams, and the expected failure names the context rather than the
        // missing streams.
        val live = runBlocking { service.getContentMultiDrmMediaStream(movie, item(PlaybackType.LIVE, emptyList()), "ent-movie", null) }
        // The only stream is not Widevine (and is spelled in lower case), so the VOD request finds
        // no stream to play.
        val fairPlay = listOf(Gen8Stream("fairplay", "HLS", server.baseUrl + "streams/movie/master.m3u8"))
        val empty = runBlocking { service.getContentMultiDrmMediaStream(movie, item(PlaybackType.VOD, fairPlay), "ent-movie", null) }

        assertEquals("Context not handled", ((live as Outcome.Failure).error as ApiResult.AppError).appError)
        assertEquals("No streams", ((empty as Outcome.Failure).error as ApiResult.AppError).appError)
    }
}
