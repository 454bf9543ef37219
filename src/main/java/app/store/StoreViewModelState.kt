package app.store

import app.deeplink2.CategoryWithContents
import app.deeplink2.ErrorMessage
import app.glide.StringResources
import com.dalrera.android.tv.gen8.model.Store

/**
 * The internal state of the store screen.
 *
 * The state can be converted to [StoreState] used by the UI to render
 * using [toState].
 */
internal data class StoreViewModelState(

    val store: Store? = null,

    val categories: List<CategoryWithContents> = emptyList(),

    val loading: Boolean = false,

    val errorMessage: ErrorMessage? = null

) {

    /**
     * Converts this [StoreViewModelState] into a more strict
     * type [StoreState] for the UI to use.
     */
    fun toState(): StoreState =
        if (errorMessage != null || categories.isEmpty()) {
            // An empty category list with no error also lands here, falling back to the generic
            // store error text.
            StoreState.NoCategory(store, loading, errorMessage ?: ErrorMessage(StringResources.store_error))
        } else {
            StoreState.HasCategories(store, categories, loading)
        }

}
