package com.welvelia.android.gen8.core.app.fip

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.details.ContentFipFragment
import app.model.Outcome
import app.model2.GroupType
import app.settings.AppInfo
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
import standin.TransactionHandler
import java.util.concurrent.TimeUnit

/**
 * The content page as a rail opens it (FipActivity with a content id and universe): the content
 * page loads the details and offers of the content from the stand-in catalogue, titles the page
 * with its store and shows the detail body (FipDetailsFragment) under the player; renting is refused
 * while the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class FipActivityTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            val data = CatalogData.load()
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(data, cas), TransactionHandler(data, cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    @Test
    fun contentPageShowsTheContentAndRefusesAnUnpaidRent() {
        val app = ApplicationProvider.getApplicationContext<NormeRenApplication>()
        runBlocking {
            app.sessionManager.accountApi.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
            app.sessionManager.storeDataService.updateStores(false)
        }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.contentIdBundle("movie-1", GroupType.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ContentFipFragment>().single()
        val viewModel = page.contentViewModel

        val deadline = System.currentTimeMillis() + 15_000
        while (viewModel.offerLiveData.value == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

        assertEquals("Le Grand Voyage", page.getContentDetails()?.title)
        // once the store of the content is known, the page is titled with it
        assertEquals(app.getString(R.string.store_label_vod, "Club VOD"), activity.supportActionBar?.title)
        assertTrue(viewModel.offerLiveData.value is Outcome.Success)
        // the detail body hosted by the page shows the rows of the content
        val body = page.childFragmentManager.findFragmentByTag("content_details")!!
        val rows = body.requireView().findViewById<RecyclerView>(R.id.fip_details_fragment_recycler)
        assertTrue(rows.adapter!!.itemCount > 1)

        // the billing stand-in answers unpaid: the rent is a failure and no right is given
        val rent = viewModel.rentVodOffer("offer-m1-rent", "movie-1")
        var result: Outcome<String, *>? = null
        rent.observe(activity) { result = it }
        while (result == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue(result is Outcome.Failure)
    }
}
