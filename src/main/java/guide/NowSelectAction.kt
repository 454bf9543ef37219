/*
 * Selecting the now guide first reports NOW to the callback, then calls showGuideType with the
 * context for that same type.
 */
package guide

import android.content.Context

class NowSelectAction(
    private val onSelect: (GuideViewModel.GuideType) -> Unit,
    private val context: Context
) {

    fun select() {
        val type = GuideViewModel.GuideType.NOW
        onSelect(type)
        showGuideType(context, type)
    }
}
