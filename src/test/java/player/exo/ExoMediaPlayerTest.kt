/*
 * Plays a Widevine-protected DASH video through ExoMediaPlayer under Robolectric, against a local
 * server that serves the manifest and answers licence requests, with MediaDrm shadowed. The player
 * is wired with a licence manager, DRM and media-source callbacks and a controller, all reading
 * URLs from an AppInfo built after the base URL property is set. Each test starts playback and
 * pumps the main looper with runUntil until the licence handler sees a request. It then checks the
 * manifest and licence paths and the customdata header sent with the licence.
 */
package player.exo

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.network.cookie.DrmFactoryCallback
import app.network.cookie.MediaSourceFactoryCallback
import app.offline.license.CustomDataBuilder
import app.offline.license.DownloadTask
import app.offline.license.ExoMediaLicenseConfig
import app.offline.license.MediaLicenseDataServiceImpl
import app.player2.PlayerConfiguration
import app.settings.AppInfo
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import config.api.ReportObserver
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
import standin.Decoders
import standin.LicenseHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowMediaDrm::class])
class ExoMediaPlayerTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One 10-second stream whose name and content id are both "movie"; vod builds its manifest URL
     * from this entry.
     */
    private val streams = StreamHandler().add("movie", durationSec = 10, contentId = "movie")
    /**
     * Only the entitlement "ent-movie" is granted, and it is the one vod sets on every stream.
     */
    private val licences = LicenseHandler().grant("ent-movie")
    private val server = StandInServer(streams, licences).start()
    /**
     * Copy-on-write lists, so callbacks adding from player threads and the test reading them do
     * not clash.
     */
    private val events = CopyOnWriteArrayList<Event>()
    private val played = CopyOnWriteArrayList<MediaStream?>()

    init {
        // Kotlin runs property initialisers and init blocks in declaration order, so this runs
        // before settings below is built, and AppInfo sees the server's base URL.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    private val settings = AppInfo(app)

    /**
     * The device id and name given here, and the download id "sso-token" set below, are what the
     * first test finds in the customdata header.
     */
    private val licenceManager = MediaLicenseDataServiceImpl(
        app,
        ExoMediaLicenseConfig(false, "normeren-test", settings.serviceUrl("widevine"), "device-1", "Pixel"),
        object : DownloadTask() {
            override val downloadContent = OkHttpClient()
        }.apply { downloadId = "sso-token" },
        object : TaskExecutors {
            override val networkExecutor = Executors.newSingleThreadExecutor()
            override val diskExecutor = Executors.newSingleThreadExecutor()
        }
    )

    private val reporter = object : ReportObserver {
        override fun onEvent(event: Event) {
            events.add(event)
        }
    }

    /** The player's DRM callback: licence server of the settings, entitlement token per stream. */
    private val drmCallback = object : DrmFactoryCallback() {
        override val dataSourceFactory = licenceManager
        override val httpClientBuilder: OkHttpClient.Builder get() = settings.httpClientBuilder
        override val licenseUrl: String get() = settings.baseUrl
        override val licenseRequestFactory: ReportObserver = reporter
        // serviceUrl("widevine") ends in /widevine/: the first test appends "movie" to it and
        // expects the path /widevine/movie.
        override val provisionUrl: String = settings.serviceUrl("widevine")
        // The licence URL for a stream comes from the licence manager's entitlement-token lookup
        // for that stream's entitlement id.
        override fun resolveUrl(stream: MediaStream) = licenceManager.fetchEntitlementToken(stream, stream.entitlementId)
    }

    private val sourceCallback = object : MediaSourceFactoryCallback() {
        // Throws on every call, so any stream handed to this factory fails instead of loading.
        override fun createStreamSource(stream: MediaStream): MediaSource = throw MediaSourceException()
        override fun getHttpClientBuilder(): OkHttpClient.Builder = settings.httpClientBuilder
        override fun getUserAgent() = "normeren-test"
        override fun getTargetOffsetMs() = 10000L
    }

    /**
     * Every playback callback is a no-op; events go to the shared reporter, and getStreamUrl
     * returns the content title or null.
     */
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

    /**
     * Records each stream passed to playStream in played; the other controller calls do nothing.
     */
    private val controller = object : PlaybackConfig.PlayerController {
        override fun attachView(videoView: View) {}
        override fun playStream(mediaStream: MediaStream?) {
            played.add(mediaStream)
        }
        override fun bindPlayer(player: MediaPlayer) {}
        override fun stop() {}
    }

    /**
     * Work the player posts to this main-looper handler runs only when the test idles that looper.
     */
    private val player = ExoMediaPlayer(
        app, Handler(Looper.getMainLooper()),
        PlayerConfiguration(callbacks, sourceCallback, drmCallback, controller, null, null)
    )

    @Before
    fun setUp() = Decoders.installAac()

    @After
    fun tearDown() {
        // Releases the player before closing the server it streams from.
        player.stopAndRelease()
        server.close()
    }

    /**
     * One DASH/Widevine VOD stream on the movie manifest with entitlement "ent-movie"; the second
     * test passes a null licence URL and expects the request on /widevine/.
     */
    private fun vod(licenseUrl: String?) = MultiDrmMediaStream.newBuilder()
        .setDrmMediaStreams(listOf(DrmMediaStream(
            android.net.Uri.parse(server.baseUrl + streams.manifestPath("movie")),
            MediaStream.StreamProtocol.DASH, MediaStream.StreamProtection.WIDEVINE, licenseUrl)))
        .setEntitlementId("ent-movie")
        .setType(MediaStream.ContentType.VOD)
        .build()

    /**
     * Polls for up to 20 seconds of wall time. Each round sleeps 20 ms for background threads,
     * then advances the paused main looper by 100 ms. On timeout it returns quietly, so the
     * assertion that follows is the one that fails.
     */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun playsAWidevineVodFromItsStartPosition() {
        val licenceUrl = settings.serviceUrl("widevine") + "movie"

        // The last argument is the start position; the player reports 4000 ms at once, before any
        // licence exchange has happened.
        player.playMediaStream(vod(licenceUrl), true, false, true, 4_000L)

        assertEquals(4_000L, player.getPlayer()!!.currentPosition)
        runUntil { licences.requests.isNotEmpty() }
        // The first request under /streams is the manifest, and the licence goes to
        // /widevine/movie, the stream's own licence URL.
        assertEquals("/streams/movie/manifest.mpd", server.received.first { it.path.startsWith("/streams") }.path)
        val licence = licences.requests.first()
        assertEquals("/widevine/movie", licence.path)
        // customdata starts with the device fields from the licence config and also carries the
        // stream's entitlement and type, plus the SSO token.
        val customData = licence.headers.getValue("customdata")
        assertTrue(customData, customData.startsWith("deviceId=device-1&deviceName=Pixel&deviceType=MOBILE"))
        assertTrue(customData, customData.contains("entitlementId=ent-movie&type=VOD"))
        assertTrue(customData, customData.contains("tokenSSO=sso-token"))
        assertTrue(player.getPlayer()!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("manifest.mpd"))
    }

    @Test
    fun aStreamWithoutLicenceUrlUsesTheLicenceServerOfTheSettings() {
        // With no licence URL on the stream, the request goes to /widevine/, the path of
        // settings.serviceUrl("widevine").
        player.playMediaStream(vod(null), true, false, true, 0L)

        runUntil { licences.requests.isNotEmpty() }
        assertEquals("/widevine/", licences.requests.first().path)
    }

    @Test
    fun resumingAfterTheReleaseOfThePlayerReloadsTheLastStream() {
        player.playMediaStream(vod(null), true, false, true, 0L)
        // Even after a release right after the start, resumePlayback has to bring back the same
        // manifest URI.
        player.stopAndRelease()

        player.resumePlayback()

        assertEquals("/streams/movie/manifest.mpd", player.getPlayer()?.currentMediaItem?.localConfiguration?.uri?.path)
    }
}
