/*
 * Selecting the grid guide first reports GRID to the callback, then calls showGuideType with the
 * context for that same type.
 */
package guide

import android.content.Context

class GridSelectAction(
    private val onSelect: (GuideViewModel.GuideType) -> Unit,
    private val context: Context
) {

    fun select() {
        val type = GuideViewModel.GuideType.GRID
        onSelect(type)
        showGuideType(context, type)
    }
}
