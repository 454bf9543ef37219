package app.activityhelper

import androidx.compose.ui.unit.Dp
import ui.theme.Gen8Sizes

/**
 * Affichage mono-colonne si la largeur disponible est inférieure au seuil de [Gen8Sizes], sinon bi-colonne.
 */
object ColumnCountHelper {

    private fun resolveColumnCount(availableWidth: Dp): Int {
        // A width exactly equal to the breakpoint gives two columns.
        return if (availableWidth < Gen8Sizes.instance.compactWidthBreakpoint) 1 else 2
    }

    fun columnCountFor(availableWidth: Dp): Int = resolveColumnCount(availableWidth)

    /**
     * This gives the same result as columnCountFor.
     */
    fun columnCountForDisplay(availableWidth: Dp): Int = resolveColumnCount(availableWidth)
}
