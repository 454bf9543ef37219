package app.details

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Retrieves associated view model store owner
 */
class StoreOwnerProvider(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * The producer runs on every call; the owner is not cached.
     */
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
