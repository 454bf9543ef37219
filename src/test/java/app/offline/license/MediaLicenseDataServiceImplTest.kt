/*
 * Fetches offline Widevine licences through MediaLicenseDataServiceImpl, with MediaDrm shadowed
 * and a LicenseHandler on the local server that grants or refuses per entitlement id and records
 * each request. Each test sets the handler's answer, observes the entitlement's LiveData until it
 * emits once, and checks the licence duration or error. It also checks the custom data sent and
 * whether a key set id was kept.
 */
package app.offline.license

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.executor.TaskExecutors
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream
import drm2.LicenseDuration
import drm2.OfflineLicenseException
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.LicenseHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.StreamHandler
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowMediaDrm::class])
class MediaLicenseDataServiceImplTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val streams = StreamHandler().add("movie", contentId = "movie")
    /**
     * grant and refuse are keyed by entitlement id, and requests holds every licence request
     * received.
     */
    private val licences = LicenseHandler()
    private val server = StandInServer(streams, licences).start()

    init {
        // server is already started here, so the widevine URL built from AppInfo below points at
        // it.
        System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
    }

    /** Built as the injector builds the offline licence service, with the session's token. */
    private val service = MediaLicenseDataServiceImpl(
        app,
        ExoMediaLicenseConfig(false, "normeren-test", AppInfo(app).serviceUrl("widevine"), "device-1", "Pixel"),
        object : DownloadTask() {
            override val downloadContent = OkHttpClient()
        }.apply { downloadId = "sso-token" },
        object : TaskExecutors {
            override val networkExecutor: Executor = Executors.newSingleThreadExecutor()
            override val diskExecutor: Executor = Executors.newSingleThreadExecutor()
        }
    )

    private val stream = MediaStream.newBuilder()
        .setUri(server.baseUrl + streams.manifestPath("movie"))
        .setProtocol(MediaStream.StreamProtocol.DASH)
        .setProtection(MediaStream.StreamProtection.WIDEVINE)
        .setType(MediaStream.ContentType.VOD)
        .setEntitlementId("ent-movie")
        .build()

    @After
    fun tearDown() = server.close()

    /**
     * This returns the first emission and polls for up to 30 s; it throws if nothing was emitted.
     */
    private fun observe(entitlementId: String?): DataResult<LicenseDuration, OfflineLicenseException> {
        val live = service.observeEntitlement(stream, entitlementId)
        var result: DataResult<LicenseDuration, OfflineLicenseException>? = null
        live.observeForever { result = it }
        val deadline = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            // Advances the clock too, so the DRM session's request retries come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        return result!!
    }

    @Test
    fun fetchesAndKeepsTheOfflineLicence() {
        licences.grant("ent-movie", playbackDurationSec = 3600, licenseDurationSec = 86400)

        val result = observe("ent-movie")

        // The granted licenseDurationSec comes back as expiryDurationSec, and playbackDurationSec
        // comes back unchanged.
        assertEquals(LicenseDuration(expiryDurationSec = 86400, playbackDurationSec = 3600), result.data)
        val request = licences.requests.single()
        assertEquals("/widevine/", request.path)
        // The licence request carries its context in a "customdata" header as key=value pairs.
        val customData = request.headers.getValue("customdata")
        assertTrue(customData, customData.contains("entitlementId=ent-movie"))
        assertTrue(customData, customData.contains("type=VOD"))
        assertTrue(customData, customData.contains("tokenSSO=sso-token"))
        // A successful fetch keeps a key set id for the stream.
        assertNotNull(service.getOfflineLicenseKeySetId(stream, false))
    }

    @Test
    fun anExpiredLicenceIsNotUsed() {
        licences.grant("ent-movie", playbackDurationSec = 0, licenseDurationSec = 0)

        // Zero durations still give a LicenseDuration of 0 and 0.
        assertEquals(LicenseDuration(0, 0), observe("ent-movie").data)

        // Asked with true, a licence whose durations are zero yields no key set id.
        assertNull(service.getOfflineLicenseKeySetId(stream, true))
    }

    @Test
    fun aRefusedLicenceIsAnError() {
        // The server refuses this entitlement with the code GAIA_MAX_DEVICE.
        licences.refuse("ent-movie", "GAIA_MAX_DEVICE")

        val result = observe("ent-movie")

        assertNull(result.data)
        assertNotNull(result.error)
        // A refused licence leaves no key set id behind.
        assertNull(service.getOfflineLicenseKeySetId(stream, false))
    }

    @Test
    fun aVodWithoutEntitlementAsksForNoLicence() {
        // A null entitlement id is an error without any licence request.
        val result = observe(null)

        assertNotNull(result.error)
        assertTrue(licences.requests.isEmpty())
    }
}
