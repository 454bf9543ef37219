/*
 * Nothing is cached: each call runs ownerProducer again and returns whatever owner it gives.
 */
package app.details

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerFallback(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke()
}
