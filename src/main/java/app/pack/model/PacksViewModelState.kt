package app.pack.model

import com.dalrera.android.tv.gen8.model.ContentDetails

/**
 * A view model state to keep update of data
 *
 * @param contentDetails Current selected content to consult
 * @param isLoading True is the state is loading and current result hasn't to be considered
 * @param hasError True if an error happened, false otherwise
 * @param packs List of packs to display
 */
internal data class PacksViewModelState(
    val contentDetails: ContentDetails? = null,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val packs: List<Pack> = emptyList()
) {
    /**
     * Build ui state
     */
    fun toUiState(): PacksUiState = if (isLoading) PacksUiState.PacksLoading else
        contentDetails?.let { if (hasError) PacksUiState.PacksError else PacksUiState.Packs(contentDetails, packs) }
            ?: PacksUiState.PacksError
}
