/*
 * Bridges an Android lifecycle to Compose: the observer is added when the effect starts, removed
 * on disposal and added again when lifecycleOwner changes, while rememberUpdatedState lets it call
 * the latest onEvent without re-registering.
 */
package ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Calls [onEvent] with each lifecycle event of [lifecycleOwner] while the caller is composed.
 */
@Composable
fun OnLifecycleEvent(lifecycleOwner: LifecycleOwner, onEvent: (LifecycleOwner, Lifecycle.Event) -> Unit) {
    val currentOnEvent = rememberUpdatedState(onEvent)
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { owner, event -> currentOnEvent.value(owner, event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
