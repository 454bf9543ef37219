package app.catalog2

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory

/**
 * Construit le contenu de l'élément de grille pour une option de métadonnées de [category].
 * Le clic sur l'élément est transmis à [onMetaOptionClick].
 */
internal fun subCategoryItemContent(
    category: TviSubCategory,
    onMetaOptionClick: (TviMetaOption) -> Unit
): @Composable LazyGridItemScope.(index: Int) -> Unit = { index ->
    // Récupère l'option de métadonnées à la position spécifiée.
    val metaOption = category.metaOptions[index]

    // Affiche la vue de l'option de métadonnées avec une action de clic.
    MetaOptionItemView(
        metaOption = metaOption,
        onClick = { onMetaOptionClick(metaOption) }
    )
}
