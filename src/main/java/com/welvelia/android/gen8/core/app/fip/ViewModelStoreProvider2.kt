/*
 * Lambda returning the activity's ViewModelStore, fetched from the activity on each call.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider2(private val activity: ComponentActivity) :
    (() -> ViewModelStore) {
    override fun invoke() = activity.viewModelStore
}
