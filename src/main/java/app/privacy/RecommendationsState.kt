/*
 * A screen state that is either loading or ready with an optional question.
 */
package app.privacy

sealed class RecommendationsState {
    object Loading : RecommendationsState()
    data class Ready(
        val recoQuestion: RecoQuestion?,
    ) : RecommendationsState()
}
