/*
 * Holds one shared object that, when invoked, hands back the live view model's factory.
 */
package app.details

import androidx.lifecycle.ViewModelProvider
import app.guide.player.LiveViewModel

/**
 * Supplies the view model factory of [LiveViewModel].
 */
internal class TertiaryFactoryHolder : () -> ViewModelProvider.Factory {
    private object Singleton {
        val INSTANCE = TertiaryFactoryHolder()
    }

    companion object {
        /**
         * The nested object builds the holder once, so every read returns it.
         */
        val instance = Singleton.INSTANCE
    }

    override fun invoke(): ViewModelProvider.Factory {
        // The factory is fetched anew on each call.
        return LiveViewModel.getFactory()
    }
}
