/*
 * Singleton lambda returning LoginViewModel.factory, read on each invocation, for code that
 * expects a factory producer.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.lifecycle.ViewModelProvider
import com.welvelia.android.gen8.core.app.account.LoginViewModel

object LoginViewModelFactory : () -> ViewModelProvider.Factory {

    /**
     * Get LoginViewModel factory.
     */
    override fun invoke() = LoginViewModel.factory

}
