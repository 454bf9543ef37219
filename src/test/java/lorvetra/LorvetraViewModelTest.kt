/*
 * Checks through Compose snapshot observers that refreshIfStale, after markStale, writes some
 * state object that getPagingFlow reads, so that a composable collecting getPagingFlow is told to
 * recompose. The repositories are proxies that answer null to every call.
 */
package lorvetra

import androidx.compose.runtime.snapshots.Snapshot
import app.repository2.MenuRepository
import app.repository2.StoreRepository
import app.repository2.SubscriptionRepository
import java.lang.reflect.Proxy
import org.junit.Assert.assertTrue
import org.junit.Test

class LorvetraViewModelTest {

    /**
     * A dynamic proxy whose handler returns null for any method; a call whose result must be a
     * primitive would throw.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /** The screen collects what getPagingFlow returns; a refresh after a pause must reach that read. */
    @Test
    fun refreshAfterPauseReachesPagingFlowReader() {
        val viewModel = LorvetraViewModel(unused<MenuRepository>(), unused<SubscriptionRepository>(), unused<StoreRepository>())
        val read = mutableSetOf<Any>()
        // Collects every state object that getPagingFlow reads.
        Snapshot.observe(readObserver = { read += it }) { viewModel.getPagingFlow() }
        val changed = mutableSetOf<Any>()
        val handle = Snapshot.registerApplyObserver { set, _ -> changed.addAll(set) }
        viewModel.markStale()
        viewModel.refreshIfStale()
        // Writes outside an explicit snapshot go to the global snapshot and reach apply observers
        // only when notifications are sent, so changed would stay empty without this call.
        Snapshot.sendApplyNotifications()
        handle.dispose()
        assertTrue(read.any { it in changed })
    }
}
