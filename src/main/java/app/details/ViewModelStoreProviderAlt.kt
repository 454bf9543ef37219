/*
 * Returns the ViewModelStore of the owner in ownerLazy; the owner is resolved lazily on the first
 * call.
 */
package app.details

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProviderAlt(
    private val ownerLazy: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerLazy.value.viewModelStore
}
