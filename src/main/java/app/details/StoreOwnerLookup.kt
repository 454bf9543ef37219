package app.details

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Retrieves associated view model store owner
 */
class StoreOwnerLookup(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * The producer is called each time; no owner is cached here.
     */
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
