/*
 * Singleton lambda returning MaxDevicesViewModel.factory, read on each invocation, for code that
 * expects a factory producer.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.lifecycle.ViewModelProvider
import devices.MaxDevicesViewModel

object MaxDevicesViewModelFactory : () -> ViewModelProvider.Factory {

    /**
     * Get MaxDevicesViewModel factory.
     */
    override fun invoke() = MaxDevicesViewModel.factory

}
