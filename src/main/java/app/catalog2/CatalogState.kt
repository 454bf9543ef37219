package app.catalog2

import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.model.TviServiceAccess

/**
 * Interface scellée (sealed interface) pour représenter les différents états possibles du catalogue.
 */
sealed interface CatalogState {

    /**
     * Représente l'état « Idle » du catalogue.
     * Utilisé pendant le chargement du catalogue.
     */
    object Idle : CatalogState

    /**
     * Représente l'état « NoCatalog » (aucun catalogue).
     * Détient des informations sur l'accès au service et un message d'erreur.
     */
    data class NoCatalog(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized?,
        val errorMessage: ErrorMessage
    ) : CatalogState

    /**
     * Représente l'état « HasCatalog » (avec catalogue).
     * Détient les informations sur l'accès au service, le catalogue et la catégorie actuelle.
     */
    data class HasCatalog(
        val tviServiceAccessAuthorized: TviServiceAccess.Authorized,
        val catalog: Catalog,
        val currentCategory: TviSubCategory?
    ) : CatalogState
}
