/*
 * Models what the store screen renders: either categories to show or an error message instead,
 * with both variants carrying the optional store and a loading flag.
 */
package app.store

import app.deeplink2.CategoryWithContents
import app.deeplink2.ErrorMessage
import com.dalrera.android.tv.gen8.model.Store

internal sealed interface StoreState {

    val store: Store?

    val isLoading: Boolean

    data class HasCategories internal constructor(

        override val store: Store?,

        val categories: List<CategoryWithContents>,

        override val isLoading: Boolean

    ) : StoreState

    data class NoCategory internal constructor(

        override val store: Store?,

        override val isLoading: Boolean,

        val errorMessage: ErrorMessage

    ) : StoreState

}
