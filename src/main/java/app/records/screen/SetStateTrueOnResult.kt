/*
 * Builds an image-success callback that sets the given boolean state to true.
 */
package app.records.screen

import androidx.compose.runtime.MutableState
import coil.compose.AsyncImagePainter

fun SetStateTrueOnResult(setter: MutableState<Boolean>): (AsyncImagePainter.State.Success) -> Unit {
    return {
        setter.value = true
    }
}
