package app.ads.viewmodel

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.model2.GroupType
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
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
import standin.Decoders
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.LicenseHandler
import standin.ServiceHandler
import standin.ShadowMediaDrm
import standin.StandInRequest
import standin.StandInResponse
import standin.StandInServer
import standin.StreamHandler
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The player of the content page, as FipActivity hosts it, when the licence server refuses the
 * licence because the customer's session has expired: the player stops and its screen tells the
 * customer to sign in again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class PlaybackFragmentErrorTest {

    /** The application is created before the test instance: the server and its setting come first. */
    companion object {
        private const val login = "alice@red.fr"
        private val cas = CasHandler(mapOf(login to "Secret-1"))
        private val streams = StreamHandler().add("movie", durationSec = 10, contentId = "movie")
        private val licences = LicenseHandler().refuse("ent-movie", "HEIMDALL_TOKEN_EXPIRED")
        private lateinit var server: StandInServer

        /**
         * The stand-in's samples are clear, and the player plays clear samples without keys: had it
         * loaded the whole movie before the refusal came in, it would play it to the end. The last
         * segment is held back until the class ends, so the movie is still loading, as an encrypted
         * one waits for its keys, and the player meets the refusal when its buffer runs out.
         */
        private val lastSegment = CountDownLatch(1)
        private val loadingStreams = object : ServiceHandler {
            override fun handle(request: StandInRequest): StandInResponse? {
                if (request.path.endsWith("/seg-5.m4s")) lastSegment.await(60, TimeUnit.SECONDS)
                return streams.handle(request)
            }
        }

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(login, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), loadingStreams, licences
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            lastSegment.countDown()
            server.close()
        }
    }

    @Before
    fun setUp() = Decoders.installAac()

    @Test
    fun anExpiredSessionRefusedByTheLicenceServerIsShownOnThePlayer() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking { app.sessionManager.authenticationDataService.login(login, "Secret-1", app.getString(R.string.dalrera_account_sfr_type_red), null) }
        val stream = MultiDrmMediaStream.newBuilder()
            .setDrmMediaStreams(listOf(DrmMediaStream(Uri.parse(server.baseUrl + streams.manifestPath("movie")),
                MediaStream.StreamProtocol.DASH, MediaStream.StreamProtection.WIDEVINE)))
            .setEntitlementId("ent-movie")
            .setType(MediaStream.ContentType.VOD)
            .setMediaContent(Gen8MediaContent("movie", "Movie", "provider", null, null, null, null, "offer-1", null))
            .build()
        val intent = Intent(app, FipActivity::class.java)
            .putExtras(FipActivity.mediaBundle("movie", GroupType.PROVIDER, "Movie", null, stream))

        val fip = Robolectric.buildActivity(FipActivity::class.java, intent).setup()
        val message = app.getString(R.string.authent_error_token)
        val deadline = System.currentTimeMillis() + 20_000
        while (shown(fip.get().window.decorView).none { it == message } && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        assertTrue(licences.requests.isNotEmpty())
        assertTrue(shown(fip.get().window.decorView).toString(), message in shown(fip.get().window.decorView))
    }

    /** The texts shown in the view tree. */
    private fun shown(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }
}
