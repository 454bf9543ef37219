package app.details

import androidx.lifecycle.ViewModelProvider
import app.cast.CastViewModel

/**
 * Ignores any owner or fragment and always returns CastViewModel.getViewModelFactory().
 */
internal object CastFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = CastViewModel.getViewModelFactory()
}
