/*
 * Holds one shared object that, when invoked, hands back the settings view model's factory.
 */
package app.details

import androidx.lifecycle.ViewModelProvider
import settings.SettingsViewModel

/**
 * Supplies the view model factory of [SettingsViewModel].
 */
internal class QuaternaryFactoryHolder : () -> ViewModelProvider.Factory {
    private object Singleton {
        val INSTANCE = QuaternaryFactoryHolder()
    }

    companion object {
        /**
         * The nested object builds the holder once, so every read returns it.
         */
        val instance = Singleton.INSTANCE
    }

    override fun invoke(): ViewModelProvider.Factory {
        // The factory is fetched anew on each call.
        return SettingsViewModel.getFactory()
    }
}
