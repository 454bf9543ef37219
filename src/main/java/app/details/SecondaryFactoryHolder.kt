/*
 * Holds one shared object that, when invoked, hands back the download view model's factory.
 */
package app.details

import androidx.lifecycle.ViewModelProvider
import app.download.ui.DownloadViewModel

/**
 * Supplies the view model factory of [DownloadViewModel].
 */
internal class SecondaryFactoryHolder : () -> ViewModelProvider.Factory {
    private object Singleton {
        val INSTANCE = SecondaryFactoryHolder()
    }

    companion object {
        /**
         * The nested object builds the holder once, so every read returns it.
         */
        val instance = Singleton.INSTANCE
    }

    override fun invoke(): ViewModelProvider.Factory {
        // Reads a field rather than calling a method.
        return DownloadViewModel.FACTORY
    }
}
