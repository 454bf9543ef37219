/*
 * Drives the favourites Compose screen in a Robolectric activity against a local catalogue backend
 * whose URL is set once for the class through a system property. The test seeds two favourite ids
 * and registers a FavoritesViewModel, built from the real data services, in the activity's
 * view-model store. It then sets the screen as content and polls the main looper until both titles
 * appear in the semantics tree. Finally it clicks the card that holds only one title and checks
 * that the callback received exactly that content.
 */
package app.favorites

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.account2.NotificationHolder
import app.gaia.gen8.GaiaGen8ContentDataServiceImpl
import app.gaia.gen8.GaiaGen8TransactionDataServiceImpl
import app.settings.AppInfo
import com.dalrera.android.tv.gen8.dataservice.impl.GaiaGen8AnimationDataServiceImpl
import com.dalrera.android.tv.gen8.model.Content
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CatalogFixture

/**
 * The favourites screen as the animation graph's favourites route hosts it, on the favourites the
 * stand-in catalogue keeps for the profile: each favourite is listed, and a click hands the
 * content to the route's handler.
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesScreenTest {

    companion object {
        /**
         * Shared by every test in the class; it is created before any test runs and closed after
         * all of them.
         */
        private lateinit var backend: CatalogFixture

        /** The application reaches the backend through the base-URL setting: the stand-in's. */
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            // The backend must exist and its URL must be in the system property before any service
            // is built, because the services read the base URL from that property.
            backend = CatalogFixture()
            System.setProperty(AppInfo.BASE_URL_PROPERTY, backend.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.close()
    }

    /**
     * The Robolectric application context, passed to each data service the factory builds.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun listsTheProfileFavouritesAndOpensTheClickedOne() {
        // The favourites are seeded before the view model exists, so its first load already finds
        // both ids.
        backend.data.favorites.addAll(listOf("movie-1", "movie-2"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The view model as FACTORY builds it from the injector's services (menuRepository,
        // subscriptionRepository, contentRepository, notificationHolder).
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory always returns a FavoritesViewModel,
            // whatever class is requested; the test only asks for that class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = FavoritesViewModel(
                GaiaGen8AnimationDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession),
                GaiaGen8TransactionDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession, false),
                GaiaGen8ContentDataServiceImpl(app, backend.gaiaConfig(), backend.gaiaSession),
                NotificationHolder()
            ) as T
        })[FavoritesViewModel::class.java]

        // Collects every content the screen hands to onContentClick, so the final assertion can
        // check both which content was clicked and how many clicks arrived.
        val clicks = mutableListOf<Content>()
        activity.setContent {
            FavoritesScreen(onBackClick = {}, onContentClick = { clicks += it })
        }

        // Returns only once both titles are shown, so the card search below runs on a tree that
        // holds both cards.
        val root = waitForTexts(activity, "Le Grand Voyage", "Petit Ours")
        // The card is the first clickable node, searched from the top, whose texts include "Petit
        // Ours" but not "Le Grand Voyage". The exclusion skips any clickable ancestor that spans
        // both cards. The search runs on the merged tree, where a card's texts are gathered under
        // its clickable node.
        val card = findNode(root.semanticsOwner.rootSemanticsNode) {
            it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it, deep = true).contains("Petit Ours") &&
                !texts(it, deep = true).contains("Le Grand Voyage")
        }!!
        // The click action runs directly, without a touch event; idling the main looper afterwards
        // lets the resulting work reach the callback.
        card.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one click arrived, and it carries the id of the second seeded favourite.
        assertEquals(listOf("movie-2"), clicks.map { it.id })
    }

    /** Lets the pager load (on background threads) until the texts are shown. */
    private fun waitForTexts(activity: ComponentActivity, vararg wanted: String): ViewRootForTest {
        // Polling gives up 20 seconds of wall-clock time after the first call.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Advances the main looper by 50 ms, so posted work and delayed frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val root = composeRoot(activity.window.decorView)!!
            // Measuring and laying out brings the semantics tree up to date with the latest
            // composition before it is read.
            root.measureAndLayoutForTest()
            // The unmerged tree is read, so each text node is visited on its own.
            val shown = texts(root.semanticsOwner.unmergedRootSemanticsNode, deep = true)
            // Each wanted string only has to occur as a substring of some shown text.
            if (wanted.all { w -> shown.any { it.contains(w) } }) return root
            // Fails with the texts shown so far once the deadline has passed; before that the
            // assertion holds and the loop continues.
            assertTrue("not shown: ${wanted.toList()} in $shown", System.currentTimeMillis() < deadline)
            // A real sleep, which gives the background loading threads time to progress between
            // polls.
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first search of the view tree for the first view that is a ViewRootForTest, which is
     * the Compose host.
     */
    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Returns the node's own Text values, followed by those of all its descendants in pre-order
     * when deep is true.
     */
    private fun texts(node: SemanticsNode, deep: Boolean = false): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            if (deep) node.children.flatMap { texts(it, true) } else emptyList()

    /**
     * Pre-order search, so a matching parent is returned before any of its children.
     */
    private fun findNode(node: SemanticsNode, test: (SemanticsNode) -> Boolean): SemanticsNode? =
        if (test(node)) node else node.children.firstNotNullOfOrNull { findNode(it, test) }
}
