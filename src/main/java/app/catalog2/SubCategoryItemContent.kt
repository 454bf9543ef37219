package app.catalog2

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviSubCategory
import ui.common.RailEdito

/**
 * One sub-category tile of a catalogue rail: its picture under its label.
 */
@Composable
fun SubCategoryItemView(modifier: Modifier = Modifier, subCategory: TviSubCategory, onClick: () -> Unit) {
    // No tile shows a selected state.
    RailEdito(modifier = modifier, title = subCategory.label, imageUrl = subCategory.picUrl,
        onClick = onClick)
}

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
