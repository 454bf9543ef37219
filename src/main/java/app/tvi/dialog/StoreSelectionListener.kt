/*
 * Callbacks for choosing a store or subscription, for the account becoming ready, and for refresh
 * requests.
 */
package app.tvi.dialog

import com.dalrera.android.tv.gen8.model.Store
import app.parc.error.TviChannel

interface StoreSelectionListener {
    fun onStoreSelected(store: Store)
    fun onSubscriptionSelected(subscription: TviChannel)
    fun onAccountReady()
    fun onRefresh()
}
