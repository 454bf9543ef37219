package app.cast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.content.options.PlaybackType
import app.model.Outcome
import app.model2.GroupType
import app.settings.AppInfo
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOption
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.AscHandler
import standin.CasHandler
import standin.CatalogData
import standin.CatalogueHandler
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import java.util.concurrent.TimeUnit

/**
 * A VOD title cast from the app: the Cast view model of the app's Compose root builds the
 * receiver's MediaInfo, with the playback context (entitlement CustomData with the customer's
 * token, account options, the offer and store) as its customData, and loads it on the current
 * cast session at the continue-watching offset synced from the profile. Google's Cast runtime
 * can't run here: the shared CastContext is given a session whose media client keeps the load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class CastViewModelTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private val cas = CasHandler(mapOf(LOGIN to "Secret-1"))
        private val data = CatalogData.load()
        private lateinit var server: StandInServer

        /** What the app handed to the receiver. */
        val loads = mutableListOf<MediaLoadRequestData>()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas).setProfiles(LOGIN, listOf(GaiaProfilesHandler.Profile("profile-1", "Alice"))),
                CatalogueHandler(data, cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    /** The receiver's media channel: keeps each load and answers it as done. */
    class Receiver : RemoteMediaClient(null) {
        override fun load(request: MediaLoadRequestData): PendingResult<MediaChannelResult> {
            loads.add(request)
            return PendingResults.immediatePendingResult(object : MediaChannelResult {
                override fun getStatus() = Status.RESULT_SUCCESS
                override fun getCustomData(): JSONObject? = null
                override fun getMediaError() = null
            })
        }
    }

    class Session : CastSession(null, null, null, null, null, null) {
        override fun getRemoteMediaClient(): RemoteMediaClient = allocate(Receiver::class.java)
        override fun getCastDevice() = null
    }

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        castContextField().set(null, null)
        runBlocking { app.sessionManager.accountApi.logout(false, false) }
    }

    @Test
    fun castsAVodWithItsEntitlementAccountAndContinueWatchingOffset() {
        data.progress["movie-1"] = 120_000L to 5_400_000L
        runBlocking {
            app.sessionManager.accountApi.login(LOGIN, "Secret-1", app.getString(R.string.dalrera_account_sfr_type_red), null)
            app.sessionManager.secureStore.hasRecordings()
        }
        val details = (runBlocking { app.sessionManager.secureStore.getContentDetails("movie-1", GroupType.PROVIDER) } as Outcome.Success).value
        val item = PlayableItem(
            PlaybackType.VOD, Store("store-vod", "Club VOD", "vod", emptyList(), null, false),
            PlayableItemOption("movie-1", listOf(PlayableItemOptionOffer(null, null, "offer-m1-rent", "VOD", "simple", false,
                listOf(Gen8Stream("WIDEVINE", "DASH", "https://cdn.test/movie-1.mpd")))))
        )
        val stream = MediaStream.newBuilder().setUri("https://cdn.test/movie-1.mpd").setEntitlementId("ent-m1")
            .setType(MediaStream.ContentType.VOD).build()
        // the shared CastContext, with a session on a receiver
        val castContext = allocate(CastContext::class.java)
        CastContext::class.java.declaredFields.single { it.type == SessionManager::class.java }.apply { isAccessible = true }
            .set(castContext, object : SessionManager(null, app) {
                override fun getCurrentCastSession(): CastSession = allocate(Session::class.java)
            })
        castContextField().set(null, castContext)

        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        val viewModel = ViewModelProvider.create(ViewModelStore(), CastViewModel.getViewModelFactory(), extras)[CastViewModel::class.java]
        viewModel.castVod(app, stream, details, item, 0L)
        val deadline = System.currentTimeMillis() + 15_000
        while (loads.isEmpty() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        val load = loads.single()
        assertEquals(120_000L, load.currentTime)
        val media = load.mediaInfo!!
        assertEquals("https://cdn.test/movie-1.mpd", media.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.streamType)
        val context = media.customData!!
        val customData = context.getString("customData")
        assertTrue(customData, customData.contains("entitlementId=ent-m1&type=VOD"))
        assertTrue(customData, customData.contains("tokenSSO=" + runBlocking { app.sessionManager.accountApi.getToken() }))
        val metadata = context.getJSONObject("contentMetadata")
        assertEquals("movie-1", metadata.getString("id"))
        assertEquals("offer-m1-rent", metadata.getString("offerId"))
        assertEquals("store-vod", metadata.getString("storeId"))
        assertEquals(5_400_000L, metadata.getLong("duration"))
        assertEquals(metadata.toString(), "profile-1", metadata.getString("profileId"))
    }
}

private fun castContextField() =
    CastContext::class.java.declaredFields.single { it.type == CastContext::class.java }.apply { isAccessible = true }

/** An instance of a Cast framework class whose constructor needs the Play services runtime. */
private fun <T> allocate(type: Class<T>): T {
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    @Suppress("UNCHECKED_CAST")
    return unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, type) as T
}
