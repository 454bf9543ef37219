package app.details

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Returns the extras of the producer if any,
 * else the default creation extras of the owner,
 * else empty extras.
 */
class CreationExtrasFinder(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The producer's extras are used even if the owner has its own; the owner is resolved only
     * without a producer.
     */
    override fun invoke(): CreationExtras {
        // Retrieve creation extra argument or default empty
        return extrasProducer?.invoke() ?: owner.value
            .let { it as? HasDefaultViewModelProviderFactory }
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
