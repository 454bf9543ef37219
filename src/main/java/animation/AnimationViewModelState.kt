package animation

import app.deeplink2.ErrorMessage
import app.deeplink2.Layout
import app.glide.StringResources

/**
 * An internal data class to represent the state of the animation screen.
 */
internal data class AnimationViewModelState(
    val animation: Layout? = null,
    val isLoading: Boolean = false,
    val errorMessage: ErrorMessage? = null,
) {

    /**
     * Convert our internal state to a UiState object that will be exposed by the ViewModel.
     *
     * This maps our data object's state to the models used by the presentation layer.
     */
    fun toUiState(): AnimationUiState =
        if (isLoading && animation == null) {
            // Loading shows only before any animation exists; a reload while one is present keeps
            // showing it.
            AnimationUiState.Loading
        } else if (animation == null) {
            // Without a stored error, a default USER_CANCEL message is reported.
            AnimationUiState.NoAnimation(errorMessage ?: ErrorMessage(StringResources.USER_CANCEL, true))
        } else {
            AnimationUiState.HasAnimation(animation)
        }
}
