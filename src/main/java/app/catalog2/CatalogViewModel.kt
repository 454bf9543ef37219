/*
 * Loads a catalog of offers for an authorized service access and exposes it to the UI as a
 * `CatalogState` flow. Every change goes through one private `MutableStateFlow` of
 * `CatalogViewModelState`. `loadCatalog` and `selectCategory` change that state with `update`, and
 * `mapToState` turns each value into a UI state. `loadCatalog` first marks the state as loading,
 * then on the IO dispatcher fetches the service access and the offer. It converts the offer into
 * rails and stores either the catalog or an error message. `FACTORY` builds the view model from
 * the services held by the application's session manager.
 */
package app.catalog2

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.NotificationHolder
import app.account2.ServiceAccessDataService
import app.deeplink2.ErrorMessage
import app.model.ApiResult
import app.model.Outcome
import notification.NotificationBuilder
import app.parc.callback.TviOptionService
import app.parc.error.TviCatalog
import app.parc.error.TviError
import com.dalrera.android.tv.tvi.model.TviSubCategory
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.R
import com.welvelia.android.gen8.core.model.TviServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ViewModel pour gérer le catalogue.
 */
class CatalogViewModel(
    /**
     * Service de données TVI pour récupérer le catalogue.
     */
    private val tviDataService: TviOptionService,
    /**
     * Service de données d'accès au service TVI.
     */
    private val serviceAccessDataService: ServiceAccessDataService,

    private val notificationDataService: NotificationHolder

) : ViewModel() {


    /**
     * Callback du `state` à afficher, les states sont définis dans une sealed class
     */
    private val state: MutableStateFlow<CatalogViewModelState> =
        MutableStateFlow(CatalogViewModelState(isLoading = true))

    /**
     * A chaque changement de `isLoading`, `tviServiceAccessAuthorized`, `Catalog` et `ErrorMessage` on recalcule
     * le nouveau state.
     */
    val model = state.mapToState()

    /**
     * Builds the rails from each category. If any sub-category has a picture, the category becomes
     * one `SubCategoryRail` holding only the sub-categories with pictures. Otherwise each
     * sub-category becomes its own `MetaOptionRail`. For example, three sub-categories with two
     * pictures give one rail of two items, and the one without a picture is dropped. Three
     * sub-categories with no pictures give three rails. A category with no sub-categories adds
     * nothing.
     */
    private fun TviCatalog.toCatalog(): Catalog {
        val rails = mutableListOf<Catalog.Rail>()
        this.categories.forEach { category ->
            val subCategoriesWithPic: List<TviSubCategory> =
                category.subCategories.filter { subCategory ->
                    subCategory.picUrl != null
                }
            if (subCategoriesWithPic.isNotEmpty()) {
                rails.add(
                    Catalog.Rail.SubCategoryRail(
                        code = category.code,
                        label = category.label,
                        subCategories = subCategoriesWithPic
                    )
                )
            } else {
                // Here the rail takes its code and label from the sub-category, not from the
                // parent category.
                category.subCategories.forEach { subCategory ->
                    rails.add(
                        Catalog.Rail.MetaOptionRail(
                            code = subCategory.code,
                            label = subCategory.label,
                            metaOptions = subCategory.metaOptions
                        )
                    )
                }
            }
        }
        return Catalog(rails)
    }

    /**
     * Cette fonction charge le catalogue :
     * - récupère l'accès au service TVI à partir de [context]
     * - charge l'offre associée à l'identité du compte
     * - conserve la catégorie courante si elle existe toujours dans le nouveau catalogue
     */
    fun loadCatalog(context: Context) {
        // Only `isLoading` changes here, so `toUiState` shows `Idle` while earlier fields such as
        // the catalog and the current category stay in place for the reload.
        state.update {
            it.copy(
                isLoading = true
            )
        }
        // The work runs in `viewModelScope`, so it is cancelled when the view model is cleared.
        // `update` applies each `copy` atomically, so writes from this coroutine and from
        // `selectCategory` on another thread are not lost.
        viewModelScope.launch(Dispatchers.IO) {
            when (val tmpServiceAccess = serviceAccessDataService.getTviServiceAccess(context)) {
                is TviServiceAccess.Authorized -> {
                    // The access is stored before the offer is fetched, so a later failure still
                    // reports it in `NoCatalog`.
                    state.update {
                        it.copy(
                            tviServiceAccessAuthorized = tmpServiceAccess,
                        )
                    }
                    val identity = tmpServiceAccess.getAccountInfo()
                    if (identity != null) {
                        when (val result = tviDataService.getOffer(identity)) {
                            is Outcome.Success -> {
                                val catalog: Catalog = result.value.toCatalog()
                                val savedCurrentCategory = state.value.currentCategory

                                // Rebrancher une catégorie existante
                                var currentCategory: TviSubCategory? = null
                                // Re-links the selection by code so it points at the sub-category
                                // object from the new catalog. If the code is no longer in any
                                // `SubCategoryRail`, the selection becomes null. If the code
                                // appears in several rails, the last rail wins.
                                if (savedCurrentCategory != null) { // Nous avions déjà une catégorie chargée
                                    // vérifions si la catégorie existe toujours au niveau du catalogue
                                    catalog.rails.filterIsInstance<Catalog.Rail.SubCategoryRail>()
                                        .forEach { rail ->
                                            rail.subCategories.firstOrNull {
                                                it.code == savedCurrentCategory.code
                                            }?.let {
                                                currentCategory = it
                                            }
                                        }
                                }
                                state.update {
                                    it.copy(
                                        isLoading = false,
                                        catalog = catalog,
                                        currentCategory = currentCategory
                                    )
                                }
                            }

                            is Outcome.Failure -> {
                                // Only a `WsError` is examined for a `TviError`. Any other
                                // failure, or any other `TviError`, maps to the unexpected-error
                                // message with a retry button. The empty-catalog message passes no
                                // retry flag.
                                val errorMessage =
                                    when ((result.error as? ApiResult.WsError)?.wsError) {
                                        is TviError.NotEligibleAroError ->
                                            ErrorMessage(R.string.deeplink_notInAroMessage, showRetryButton = true)

                                        is TviError.EmptyCatalogError ->
                                            ErrorMessage(R.string.deeplink_sfrEmptyCatalogTitle)

                                        else ->
                                            ErrorMessage(R.string.error_unexpectedError, showRetryButton = true)
                                    }
                                // The catalog is not cleared here, so an earlier catalog still
                                // present makes `toUiState` keep returning `HasCatalog`.
                                state.update {
                                    it.copy(
                                        isLoading = false,
                                        errorMessage = errorMessage
                                    )
                                }
                            }
                        }
                    } else { // ne sait jamais
                        // An authorized access without account info ends loading with the same
                        // unavailable-access message used for a non-authorized access.
                        state.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(R.string.error_tviServiceAccessUnavailable)
                            )
                        }
                    }
                }

                else -> {
                    state.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessage(R.string.error_tviServiceAccessUnavailable)
                        )
                    }
                }
            }
        }
    }

    /**
     * Passes the notification straight to the holder and does not touch the catalog state.
     */
    fun handleNotification(notificationModel: NotificationBuilder) {
        notificationDataService.show(notificationModel)
    }

    /**
     * Stores the given category, or clears it with null, without checking that it belongs to the
     * current catalog.
     */
    fun selectCategory(category: TviSubCategory?) {
        state.update {
            it.copy(currentCategory = category)
        }
    }

    /**
     * Callback du `state` map au state UI à exposer / afficher.
     */
    private fun StateFlow<CatalogViewModelState>.mapToState(): StateFlow<CatalogState> {
        // convert viewModelState state into Ui state
        class StateMapFlow(private val stateFlow: Flow<CatalogViewModelState>) : Flow<CatalogState> {
            /**
             * Every emitted view-model state is converted with `toUiState` before it reaches the
             * downstream collector, much as a `map` operator would do.
             */
            override suspend fun collect(collector: FlowCollector<CatalogState>) {
                // converter avant d'être exposé au listener
                stateFlow.collect(object : FlowCollector<CatalogViewModelState> {
                    override suspend fun emit(value: CatalogViewModelState) {
                        collector.emit(value.toUiState())
                    }
                })
            }
        }

        // `Eagerly` starts collecting at once in `viewModelScope`. The initial value comes from
        // the current state, which is `Idle` at construction because `isLoading` starts true. This
        // requires `state` to be initialized before `model`. As a `StateFlow`, the result drops a
        // value equal to the previous one.
        return StateMapFlow(this).stateIn(viewModelScope, SharingStarted.Eagerly, value.toUiState())
    }

    /**
     * Fabrique du ViewModel à partir des services de l'application.
     */
    companion object {
        @Suppress("unused")
        private val LOG: Logger = LoggerFactory.getLogger(CatalogViewModel::class.java)
        /**
         * Builds the view model from `CreationExtras`. `checkNotNull` throws
         * `IllegalStateException` when the application extra is missing.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The cast throws `ClassCastException` if the application is not a
                // `Gen8Application`.
                val applicationInjector = (application as Gen8Application).sessionManager
                @Suppress("UNCHECKED_CAST")
                return CatalogViewModel(
                    applicationInjector.tviOptionService,
                    applicationInjector.serviceAccessDataService,
                    applicationInjector.notificationHolder
                ) as T
            }
        }
    }


}
