package app.catalog2

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ApplicationProvider
import app.model.ApiResult
import app.model.Outcome
import app.parc.error.TviError
import app.settings.AppInfo
import app.tvi.TviViewModel
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import config.api.ConfigUpdateListener
import kotlinx.coroutines.runBlocking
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
import services.TaggingProvider
import standin.CasHandler
import standin.CatalogData
import standin.ConfigHandler
import standin.ConfigHandler.Rule
import standin.DaltevelRightsHandler
import standin.GaiaProfilesHandler
import standin.HeimdallHandler
import standin.ShadowMediaDrm
import standin.StandInServer
import standin.TviCartHandler
import standin.TviOptionHandler
import standin.TviOtpHandler
import standin.TviParcHandler
import java.util.concurrent.TimeUnit

/**
 * The TV-options shop as the tvi_catalog route hosts it: the catalogue view model lists the
 * options of the customer's authorized line, and subscribing to one (the confirmation sheet's
 * TviViewModel) is refused while unpaid, then accepted once payments are accepted.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class CatalogSubscribeTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private val data = CatalogData.load()
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            val otp = TviOtpHandler(data, cas)
            server = StandInServer(
                cas, DaltevelRightsHandler(cas), GaiaProfilesHandler(cas),
                ConfigHandler().setService("tvi", authorized = listOf(Rule("RED", listOf("LANDLINE")))),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                TviOptionHandler(data, cas), TviCartHandler(data, cas, otp), TviParcHandler(data, cas), otp
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: Gen8Application = ApplicationProvider.getApplicationContext()

    @After
    fun signOut() = runBlocking { app.sessionManager.logout(false, false) }

    private fun <T : ViewModel> viewModel(factory: ViewModelProvider.Factory, type: Class<T>): T {
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        return ViewModelProvider.create(ViewModelStore(), factory, extras)[type]
    }

    /** Runs the main looper until [value] gives something, for at most twenty seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "timed out: " + server.received.map { it.method + " " + it.path } }
    }

    private fun <T> LiveData<T>.await(): T {
        var result: T? = null
        observeForever { result = it }
        return waitFor { result }
    }

    @Test
    fun theCatalogueListsTheOptionsAndASubscriptionNeedsPayment() {
        runBlocking { app.sessionManager.accountApi.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null) }
        // the app in the foreground (androidx.startup's process-lifecycle initializer is not in this manifest),
        // then the remote "enableTvi" switch pushed on (a key/value update), which opens the shop
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
        (TaggingProvider.getInstance() as ConfigUpdateListener).onUpdate(mapOf("enableTvi" to "true"))
        waitFor { app.sessionManager.accountStore.isTvi.takeIf { it } }
        val catalogViewModel = viewModel(CatalogViewModel.FACTORY, CatalogViewModel::class.java)
        catalogViewModel.loadCatalog(app)

        val shop = waitFor { catalogViewModel.model.value.also { check(it !is CatalogState.NoCatalog) { it } } as? CatalogState.HasCatalog }
        val rails = shop.catalog.rails
        assertEquals(listOf("cinema-packs", "sport-packs"), rails.map { it.code })
        val (cinema, sport) = rails.map { (it as Catalog.Rail.MetaOptionRail).metaOptions.single() }
        assertEquals("Pack Cinema", cinema.name)
        assertEquals("opt-sport", sport.id)

        val tvi = viewModel(TviViewModel.factory, TviViewModel::class.java)
        val refused = tvi.subscribeOption(shop.tviServiceAccessAuthorized, cinema.id, "CINE-SE", null).await()
        val error = ((refused as Outcome.Failure).error as ApiResult.WsError<*>).wsError
        assertEquals("paymentRefused", (error as TviError.UserMessageError).internalCode)
        assertTrue(data.tviSubscriptions.isEmpty())

        data.acceptPayments()
        assertTrue(tvi.subscribeOption(shop.tviServiceAccessAuthorized, cinema.id, "CINE-SE", null).await() is Outcome.Success)
        assertEquals(listOf("opt-cine"), data.tviSubscriptions)
    }
}
