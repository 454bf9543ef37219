/*
 * Singleton lambda returning the factory from LiveViewModel.getFactory(), which it calls again on
 * every invocation.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.lifecycle.ViewModelProvider
import app.guide.player.LiveViewModel

object LiveViewModelFactory : () -> ViewModelProvider.Factory {

    /**
     * Get LiveViewModel factory.
     */
    override fun invoke() = LiveViewModel.getFactory()

}
