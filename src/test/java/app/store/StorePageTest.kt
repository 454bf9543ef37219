package app.store

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.paging.AsyncPagingDataDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.test.core.app.ApplicationProvider
import app.settings.AppInfo
import app.store.category.StoreCategoryContentsViewModel
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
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
 * The store page and a category's grid as the store route hosts them (their view models from the
 * injector's store service): the store's categories each with their first contents, then the
 * paged contents of one category.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class])
class StorePageTest {

    companion object {
        private const val LOGIN = "alice@red.fr"
        private const val PASSWORD = "Secret-1"
        private lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val cas = CasHandler(mapOf(LOGIN to PASSWORD))
            server = StandInServer(
                cas, AscHandler(cas),
                HeimdallHandler(cas).setLines(LOGIN, listOf(HeimdallHandler.LandLine("ACTIVE", "RED", offerType = "FIBER"))),
                DaltevelRightsHandler(cas), GaiaProfilesHandler(cas), CatalogueHandler(CatalogData.load(), cas)
            ).start()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() = runBlocking {
        app.sessionManager.accountApi.login(LOGIN, PASSWORD, app.getString(R.string.dalrera_account_sfr_type_red), null)
    }

    @After
    fun signOut() = runBlocking { app.sessionManager.accountApi.logout(false, false) }

    private fun <T : ViewModel> viewModel(factory: ViewModelProvider.Factory, type: Class<T>): T {
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        return ViewModelProvider.create(ViewModelStore(), factory, extras)[type]
    }

    /** Runs the main looper until [value] gives something, for at most fifteen seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            value()?.let { return it }
            Thread.sleep(20)
        }
        return checkNotNull(value()) { "timed out: " + server.received.map { it.method + " " + it.path } }
    }

    @Test
    fun theStorePageShowsItsCategoriesEachWithItsFirstContents() {
        val store = viewModel(StoreViewModel.factory, StoreViewModel::class.java)
        store.loadData(null, "store-vod", null)

        val page = waitFor { (store.state.value as? StoreState.HasCategories)?.takeIf { s -> !s.isLoading && s.categories.none { it.isLoading } } }
        assertEquals("Club VOD", page.store?.name)
        assertEquals(listOf("Films", "Series"), page.categories.map { it.category.title })
        assertEquals(listOf("movie-1", "movie-2"), page.categories[0].contents.map { it.id })
    }

    @Test
    fun aCategoryGridPagesTheCategoryContents() {
        val grid = viewModel(StoreCategoryContentsViewModel.factory, StoreCategoryContentsViewModel::class.java)
        val differ = AsyncPagingDataDiffer(
            object : DiffUtil.ItemCallback<Content>() {
                override fun areItemsTheSame(oldItem: Content, newItem: Content) = oldItem.id == newItem.id
                override fun areContentsTheSame(oldItem: Content, newItem: Content) = oldItem == newItem
            },
            object : ListUpdateCallback {
                override fun onInserted(position: Int, count: Int) {}
                override fun onRemoved(position: Int, count: Int) {}
                override fun onMoved(fromPosition: Int, toPosition: Int) {}
                override fun onChanged(position: Int, count: Int, payload: Any?) {}
            },
            Dispatchers.Main, Dispatchers.IO
        )
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch { differ.submitData(grid.pagedContents("cat-films").first()) }

        val contents = waitFor { differ.snapshot().items.takeIf { it.isNotEmpty() } }
        scope.cancel()
        assertEquals(listOf("movie-1", "movie-2"), contents.map { it.id })
    }
}
