package app.details

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Retrieves associated view model store owner
 */
class StoreOwnerFinder(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * The producer is called on every invoke; nothing is cached here.
     */
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
