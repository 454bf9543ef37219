/*
 * The three states the animation screen can show: loading, an error message, or a loaded layout.
 */
package animation

import app.deeplink2.ErrorMessage
import app.deeplink2.Layout

sealed interface AnimationUiState {
    object Loading : AnimationUiState

    data class NoAnimation(val errorMessage: ErrorMessage) : AnimationUiState

    data class HasAnimation(val animation: Layout) : AnimationUiState
}
