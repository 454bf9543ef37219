package guide

import android.content.Context

class NowSelectAction(
    private val onSelect: (GuideViewModelFromCompose.GuideType) -> Unit,
    private val context: Context
) {

    fun select() {
        val type = GuideViewModelFromCompose.GuideType.NOW
        // Updates the selection first, then passes the same NOW type to showGuideType.
        onSelect(type)
        showGuideType(context, type)
    }
}
