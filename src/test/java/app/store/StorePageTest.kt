package app.store

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.paging.AsyncPagingDataDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.test.core.app.ApplicationProvider
import app.store.category.StoreCategoryContentsViewModel
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.red.NormeRenApplication
import com.welvelia.android.normeren.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.ShadowMediaDrm
import standin.StandInBackend
import standin.StartBackend
import java.util.concurrent.TimeUnit

/**
 * The store page and a category's grid as the store route hosts them (their view models from the
 * injector's store service): the store's categories each with their first contents, then the
 * paged contents of one category; both reached from the VOD tab, whose items lead to a store and to a
 * category. The start's stand-in backend (stubs/data) answers.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMediaDrm::class], qualifiers = "w411dp-h891dp-port")
class StorePageTest {

    /**
     * The ClassRule starts the backend once for the whole class, and every test uses that shared
     * instance.
     */
    companion object {
        @ClassRule @JvmField val start = StartBackend()
        /**
         * Read through getters each time, so they always go through the rule's current backend.
         */
        private val backend get() = start.backend
        private val server get() = backend.server
    }

    private val app: NormeRenApplication = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() = runBlocking {
        // Signs in with the backend's own credentials and the account type from resources, so that
        // the store calls are made as a signed-in user.
        app.sessionManager.authenticationDataService.login(backend.login, backend.password, app.getString(R.string.dalrera_account_sfr_type_red), null)
    }

    @After
    fun signOut() = runBlocking { app.sessionManager.authenticationDataService.logout(false, false) }

    /**
     * Builds the view model through its factory in a fresh ViewModelStore, so no test reuses
     * another's instance. The extras carry the application under APPLICATION_KEY for factories
     * that need it.
     */
    private fun <T : ViewModel> viewModel(factory: ViewModelProvider.Factory, type: Class<T>): T {
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        return ViewModelProvider.create(ViewModelStore(), factory, extras)[type]
    }

    /** Runs the main looper until [value] gives something, for at most fifteen seconds. */
    private fun <T : Any> waitFor(value: () -> T?): T {
        // Each pass idles the main looper for 100 ms, lays out the Compose roots, tests the value
        // and then sleeps 20 ms, until fifteen seconds have passed.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            // Robolectric draws no frames: the Compose roots are laid out as a frame would
            roots().forEach { it.measureAndLayoutForTest() }
            value()?.let { return it }
            Thread.sleep(20)
        }
        // After the deadline the value is tested once more. If it is still null, the failure lists
        // the texts on screen and the requests the server received.
        return checkNotNull(value()) { "timed out: ${texts()} " + server.received.map { it.method + " " + it.path } }
    }

    @Test
    fun theStorePageShowsItsCategoriesEachWithItsFirstContents() {
        val store = viewModel(StoreViewModel.factory, StoreViewModel::class.java)
        store.loadData(null, "store-vod", null)

        // Waits for the HasCategories state with the page itself and every category done loading,
        // so the contents checked below are complete.
        val page = waitFor { (store.state.value as? StoreState.HasCategories)?.takeIf { s -> !s.isLoading && s.categories.none { it.isLoading } } }
        assertEquals("Club VOD", page.store?.name)
        assertEquals(listOf("Films", "Series"), page.categories.map { it.category.title })
        assertEquals(listOf("movie-1", "movie-2"), page.categories[0].contents.map { it.id })
    }

    @Test
    fun aCategoryGridPagesTheCategoryContents() {
        val grid = viewModel(StoreCategoryContentsViewModel.factory, StoreCategoryContentsViewModel::class.java)
        // The list callbacks ignore every update, because only the differ's snapshot is read. The
        // differ works on Main and does its diffing on IO.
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
        // Submits the first PagingData the grid emits. submitData keeps collecting it, so the
        // scope is cancelled once the items are read.
        scope.launch { differ.submitData(grid.pagedContents("cat-films").first()) }

        // Waits until the first page has put at least one item into the snapshot.
        val contents = waitFor { differ.snapshot().items.takeIf { it.isNotEmpty() } }
        scope.cancel()
        assertEquals(listOf("movie-1", "movie-2"), contents.map { it.id })
    }

    @Test
    fun theVodTabLeadsToAStorePageAndACategoryGrid() {
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        // Each click waits for its target to be drawn: first the tab with the replay/VOD label,
        // then the "VOD" item.
        click(waitFor { clickable(app.getString(R.string.nav_replay_vod)) })
        click(waitFor { clickable("VOD") })

        // the "Club VOD" item of the VOD tab opens the store page, with its categories
        click(waitFor { clickable("Club VOD") })
        // The wait ends only when the store's name and a category are shown and "Boutiques" is no
        // longer among the texts.
        waitFor { texts().takeIf { it.containsAll(listOf("Club VOD", "Films")) && "Boutiques" !in it } }

        // back on the VOD tab, the "Films" item opens the grid of that category
        main.onBackPressedDispatcher.onBackPressed()
        click(waitFor { clickable("Films") })
        // The grid counts as open once "Le Grand Voyage" is clickable and "Boutiques" is gone.
        waitFor { clickable("Le Grand Voyage")?.takeIf { "Boutiques" !in texts() } }
    }

    private fun click(node: SemanticsNode) {
        // Invokes the node's OnClick action directly, with no touch event. It throws if the action
        // has no lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Keeps the shown windows, walks each of their view trees and keeps the Compose roots found
     * there.
     */
    private fun roots(): List<ViewRootForTest> =
        WindowManagerGlobal.getInstance().windowViews.filter { it.isShown }.flatMap(::views).filterIsInstance<ViewRootForTest>()

    /**
     * Depth-first, parent before its children.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Merged semantics, so a clickable item carries the texts of its children.
     */
    private fun nodes(): List<SemanticsNode> = roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts(): List<String> = nodes().flatMap(::labels)

    /** The clickable item showing [label] (or described by it), the last one drawn. */
    private fun clickable(label: String): SemanticsNode? = nodes().lastOrNull {
        // A text must equal the label exactly, while a content description only has to contain it.
        it.config.getOrNull(SemanticsActions.OnClick) != null && (it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } ||
            it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { d -> d.contains(label) })
    }
}
