/*
 * A sealed hierarchy of screen states, so a when over UiState can be exhaustive.
 */
package app.ui.state

sealed class UiState {
    data class ExceptionState(val exception: Exception) : UiState() {

        /**
         * Returns empty text, so logging this state hides the exception.
         */
        override fun toString(): String = ""
    }
    object LoadingState : UiState()
    object EmptyState : UiState()
    object SuccessState : UiState()
    object CancelledState : UiState()
    object PausedState : UiState()
    object ReadyState : UiState()
    object IdleState : UiState()
    override fun toString(): String = ""

}
