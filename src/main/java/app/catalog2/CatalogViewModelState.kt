/*
 * Holds the view model's raw loading, access, catalog, selection and error fields, and reduces
 * them to one `CatalogState` in a fixed order of priority.
 */
package app.catalog2

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.R
import com.welvelia.android.gen8.core.model.TviServiceAccess

/**
 * Data class pour représenter l'état du catalogue.
 */
internal data class CatalogViewModelState(
    val isLoading: Boolean = false,
    val tviServiceAccessAuthorized: TviServiceAccess.Authorized? = null,
    val catalog: Catalog? = null,
    val currentCategory: TviSubCategory? = null,
    val errorMessage: ErrorMessage? = null
) {
    /**
     * Fonction pour convertir l'état du catalogue en un état d'interface utilisateur.
     */
    fun toUiState(): CatalogState {
        // Loading is checked first, so any load shows `Idle` even when a catalog is already held.
        return if (isLoading) {
            CatalogState.Idle
        } else if (tviServiceAccessAuthorized != null && catalog != null) {
            CatalogState.HasCatalog(
                tviServiceAccessAuthorized = tviServiceAccessAuthorized,
                catalog = catalog,
                currentCategory = currentCategory
            )
        } else {
            // When no error message is set, it falls back to the unexpected-error message with a
            // retry button.
            CatalogState.NoCatalog(
                tviServiceAccessAuthorized = tviServiceAccessAuthorized,
                errorMessage = errorMessage ?: ErrorMessage(
                    R.string.error_unexpectedError,
                    showRetryButton = true
                )
            )
        }
    }
}
