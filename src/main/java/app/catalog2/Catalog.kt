/*
 * Models a catalog as a list of rails, each with a code and label plus either sub-categories or
 * meta options.
 */
package app.catalog2

import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory

data class Catalog(
    val rails : List<Rail>
) {
    /**
     * Being sealed, a when over Rail can list these subtypes without an else branch.
     */
    sealed interface Rail {
        val code: String
        val label: String

        data class SubCategoryRail(
            override val code: String,
            override val label: String,
            val subCategories: List<TviSubCategory>,
        ) : Rail

        data class MetaOptionRail(
            override val code: String,
            override val label: String,
            val metaOptions: List<TviMetaOption>,
        ) : Rail
    }
}
