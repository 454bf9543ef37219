/*
 * Returns the activity's default ViewModelProvider.Factory, read from the activity on every
 * invocation.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class FactoryProvider(private val activity: ComponentActivity) :
    (() -> ViewModelProvider.Factory) {
    override fun invoke() = activity.defaultViewModelProviderFactory
}
