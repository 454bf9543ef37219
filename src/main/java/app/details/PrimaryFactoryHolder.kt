/*
 * Holds one shared object that, when invoked, hands back the content detail view model's factory.
 */
package app.details

import androidx.lifecycle.ViewModelProvider
import app.detail.ContentDetailViewModel

/**
 * Supplies the view model factory of [ContentDetailViewModel].
 */
internal class PrimaryFactoryHolder : () -> ViewModelProvider.Factory {
    private object Singleton {
        val INSTANCE = PrimaryFactoryHolder()
    }

    companion object {
        /**
         * The nested object builds the holder once, so every read returns it.
         */
        val instance = Singleton.INSTANCE
    }

    override fun invoke(): ViewModelProvider.Factory {
        // The factory is fetched anew on each call.
        return ContentDetailViewModel.getFactory()
    }
}
