/*
 * Drives MediaDownloadServiceImpl against a local server that serves a four-second DASH "movie",
 * using single-thread executors and a provider that needs no licence. The service's Android
 * DownloadService is never run, so the tests read the intents it would receive through
 * Robolectric's started-service queue. Each test then hands requests to service.downloadManager
 * itself, as that service would. Network changes are simulated by rewriting the shadow
 * ConnectivityManager and notifying its callbacks, which lets the Wi-Fi-only rule hold a download
 * back and then release it. LiveData results are awaited by polling while the main looper is
 * idled.
 */
package app.offline.license

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.test.core.app.ApplicationProvider
import app.deeplink2.Gen8MediaContent2
import app.download.DownloadMediaProfile
import app.download.DownloadQuality
import app.download.DownloadRestrictions
import app.download.DownloadStatus
import app.executor.TaskExecutors
import app.network.cookie.DrmFactoryCallback
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaContent
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.google.gson.Gson
import config.api.ReportObserver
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import standin.Decoders
import standin.StandInServer
import standin.StreamHandler
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaDownloadServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The stream is registered as "movie" with a duration of 4 seconds, and manifestPath gives its
     * URL on the server.
     */
    private val streams = StreamHandler().add("movie", durationSec = 4)
    private val server = StandInServer(streams).start()

    init {
        // Property initializers and init blocks run in declaration order, so server is already
        // started here. The base URL is therefore set before the service below is built.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    /**
     * Network and disk work each get their own single thread, separate from the main looper that
     * await idles.
     */
    private val executors = object : TaskExecutors {
        override val networkExecutor: Executor = Executors.newSingleThreadExecutor()
        override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
    }

    /** Downloads of clear content ask for no licence. */
    private val provider = object : DownloadProvider() {
        override val dataSourceFactory = object : DrmFactoryCallback() {
            // Reading this getter throws an IllegalStateException, so a clear-content download
            // fails the test if it ever asks for a licence data source.
            override val dataSourceFactory get() = error("no licence for a clear stream")
            override val httpClientBuilder: OkHttpClient.Builder get() = OkHttpClient.Builder()
            override val licenseUrl: String get() = server.baseUrl
            override val licenseRequestFactory: ReportObserver = object : ReportObserver {}
            override val provisionUrl: String? = null
            override fun resolveUrl(stream: MediaStream) = ""
        }
        override val mediaContentConverter = object : MediaContentConverter {
            // Only id and title are kept, and null content maps to null JSON.
            override fun toJson(mediaContent: MediaContent?): String? = mediaContent?.let {
                Gson().toJson(mapOf("id" to it.id, "title" to it.title))
            }
            // This rebuilds the content from id and title alone, with every other field null. For
            // example, {"id":"movie-1","title":"The movie"} gives back movie-1. A missing id or
            // title makes the cast throw.
            override fun fromJson(jsonString: String?): MediaContent? = jsonString?.let {
                val fields = Gson().fromJson(it, Map::class.java)
                Gen8MediaContent2(fields["id"] as String, fields["title"] as String, null, null, null, null, null)
            }
        }
    }

    /** Built as the injector builds the downloader: Wi-Fi only at first. */
    private val service = MediaDownloadServiceImpl(
        app, executors,
        DownloadConfig().apply {
            userAgent = "normeren-test"
            // The true flag makes the manager require an unmetered network; the first test checks
            // this through isUnmeteredNetworkRequired.
            downloadConstraints = DownloadRestrictions(true)
        },
        DownloadService::class.java, provider
    )

    /**
     * One clear DASH stream pointing at the served manifest, carrying content id "movie-1", which
     * becomes the download request id.
     */
    private val movie = MultiDrmMediaStream.newBuilder()
        .setDrmMediaStreams(listOf(DrmMediaStream(
            android.net.Uri.parse(server.baseUrl + streams.manifestPath("movie")), MediaStream.StreamProtocol.DASH)))
        .setMediaContent(Gen8MediaContent2("movie-1", "The movie", null, null, null, null, null))
        .setType(MediaStream.ContentType.VOD)
        .build()

    @Before
    fun setUp() = Decoders.installAac()

    @After
    fun tearDown() = server.close()

    /**
     * This registers an observer that is never removed, then polls for up to 30 s. Each round
     * sleeps 20 ms and then idles the main looper by 100 ms so posted LiveData values and
     * main-thread work run. It returns the last value even if accept never passed, and throws if
     * nothing was emitted at all.
     */
    private fun <T> LiveData<T>.await(accept: (T) -> Boolean): T {
        var value: T? = null
        observeForever { value = it }
        val deadline = System.currentTimeMillis() + 30_000
        while ((value == null || !accept(value!!)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return value!!
    }

    /**
     * Wi-Fi gets NOT_METERED while cellular lacks it, which is what the unmetered requirement
     * checks. Both the legacy NetworkInfo and the capabilities are set. Registered network
     * callbacks are then told directly, so requirement watchers re-evaluate at once.
     */
    private fun network(wifi: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            if (wifi) {
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            } else {
                addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }
        val type = if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
    }

    /**
     * Each call consumes the next intent in the started-service queue, so calls must match the
     * order in which the service was started.
     */
    private fun startedServiceRequest(): Pair<String?, DownloadRequest?> {
        val intent: Intent = shadowOf(app).nextStartedService
        @Suppress("DEPRECATION")
        return intent.action to intent.getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST)
    }

    @Test
    fun downloadsAMovieInTheChosenQualityAndPlaysItOffline() {
        // Building the service started DownloadService with ACTION_RESUME_DOWNLOADS. Consuming
        // that intent here lets the next read see the add request.
        assertEquals(DownloadService.ACTION_RESUME_DOWNLOADS, startedServiceRequest().first)
        // The download service resumes the manager's downloads when it starts.
        service.downloadManager.resumeDownloads()
        assertTrue(service.downloadManager.requirements.isUnmeteredNetworkRequired)

        // The first emissions hold a LOADING placeholder, so this waits until real qualities have
        // been computed from the manifest.
        val qualities = service.observeQualities(movie).await { it.data?.firstOrNull()?.quality != DownloadQuality.LOADING }.data!!
        assertEquals(listOf(DownloadQuality.MINIMUM, DownloadQuality.MAXIMUM), qualities.map { it.quality })
        assertTrue(qualities[0].sizeInMo <= qualities[1].sizeInMo)

        // await { true } takes the first emission, which is already the queued item.
        val queued = service.enqueueDownload(DownloadMediaProfile.alternateProfile, movie, qualities[1]).await { true }.data!!
        assertEquals(DownloadStatus.QUEUED, queued.downloadStatus)
        val (action, request) = startedServiceRequest()
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, action)
        assertEquals("movie-1", request!!.id)
        // The larger video quality and the audio are downloaded.
        assertEquals(setOf(0 to 1, 1 to 0), request.streamKeys.map { it.groupIndex to it.streamIndex }.toSet())

        // The download service hands the request to the downloader's manager. On mobile data the
        // Wi-Fi rule keeps it queued; on Wi-Fi it downloads.
        network(wifi = false)
        // On cellular, with unmetered required, the manager keeps the request queued and fetches
        // no segments.
        service.downloadManager.addDownload(request)
        val observed = service.observeDownloads(DownloadMediaProfile.alternateProfile)
        assertEquals(DownloadStatus.QUEUED, observed.await { it.data?.isNotEmpty() == true }.data!!.single().downloadStatus)
        assertTrue(server.received.none { it.path.contains("/seg-") })

        network(wifi = true)
        // Switching to Wi-Fi notifies the callbacks, which lets the queued download start; the
        // wait lasts until it is DOWNLOADED.
        val downloads = observed.await { result -> result.data?.any { it.downloadStatus == DownloadStatus.DOWNLOADED } == true }
        val done = downloads.data!!.single()
        assertEquals("movie-1", done.mediaStream!!.mediaContent!!.id)
        // With 4 seconds of content the v576 track's seg-2 must be fetched, while the smaller v352
        // video track's segments never are.
        assertTrue(server.received.any { it.path == "/streams/movie/v576/seg-2.m4s" })
        assertTrue(server.received.none { it.path.startsWith("/streams/movie/v352/seg") })

        // Once downloaded, prepareDownload gives a DashMediaSource for offline playback.
        assertTrue(service.prepareDownload(movie) is DashMediaSource)
    }

    @Test
    fun theEnqueuedDownloadsLiveDataFollowsItUntilDownloaded() {
        // This discards the resume intent from construction.
        startedServiceRequest()
        service.downloadManager.resumeDownloads()
        network(wifi = true)
        val qualities = service.observeQualities(movie).await { it.data?.firstOrNull()?.quality != DownloadQuality.LOADING }.data!!

        val item = service.enqueueDownload(DownloadMediaProfile.alternateProfile, movie, qualities[0])
        assertEquals(DownloadStatus.QUEUED, item.await { true }.data!!.downloadStatus)
        // The index is reloaded before the download service hands the request to the manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second started intent is the add request that enqueueDownload produced.
        service.downloadManager.addDownload(startedServiceRequest().second!!)

        // The same LiveData returned by enqueueDownload keeps emitting until the item reaches
        // DOWNLOADED.
        assertEquals(DownloadStatus.DOWNLOADED, item.await { it.data?.downloadStatus == DownloadStatus.DOWNLOADED }.data!!.downloadStatus)
    }

    @Test
    fun allowingMobileDataRelaxesTheNetworkRequirement() {
        startedServiceRequest()

        // Relaxing the restriction is sent to DownloadService as an ACTION_SET_REQUIREMENTS intent
        // carrying new Requirements.
        service.updateRestrictions(DownloadRestrictions(false))

        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(DownloadService.ACTION_SET_REQUIREMENTS, intent.action)
        @Suppress("DEPRECATION")
        val requirements = intent.getParcelableExtra<androidx.media3.exoplayer.scheduler.Requirements>(DownloadService.KEY_REQUIREMENTS)!!
        // A network is still required, but it no longer has to be unmetered.
        assertTrue(requirements.isNetworkRequired)
        assertTrue(!requirements.isUnmeteredNetworkRequired)
    }

    @Test
    fun aStreamThatIsNotDownloadedHasNoOfflineSource() {
        // A stream that was never downloaded has no offline source, so the result is null.
        assertEquals(null, service.prepareDownload(movie))
    }
}
