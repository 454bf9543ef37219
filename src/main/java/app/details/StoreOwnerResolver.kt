/*
 * Defers obtaining the view model store owner to the producer, called on each invocation.
 */
package app.details

import androidx.lifecycle.ViewModelStoreOwner

class StoreOwnerResolver(
    private val producer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return producer()
    }
}
