package app.details

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Retrieves the view model store of the owner
 */
class StoreLookup(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    /**
     * The lazy owner is forced on first call, then the same owner is reused.
     */
    override fun invoke(): ViewModelStore {
        // Retrieve attached store
        return owner.value.viewModelStore
    }
}
