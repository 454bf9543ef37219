package components

import androidx.compose.runtime.Composable

/**
 * The loading spinner of the list screens (favourites, purchases, packs, grids, search), in the
 * forms its callers use: `FavoritesScreenUi()`, `FavoritesScreenUi.loadingIndicator()`,
 * `FavoritesScreenUi.Content()`, `FavoritesScreenUi.Loading()` and `FavoritesScreenUi.LoadingView()`.
 */
object FavoritesScreenUi {
    @Composable
    operator fun invoke() = LoadingIndicator()

    @Composable
    fun loadingIndicator() = LoadingIndicator()

    @Composable
    fun Content() = LoadingIndicator()

    @Composable
    fun Loading() = LoadingIndicator()

    @Composable
    fun LoadingView() = LoadingIndicator()
}
