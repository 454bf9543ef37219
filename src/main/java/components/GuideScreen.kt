package components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Pieces of the tabbed screens (guide days, records pages).
 */
object GuideScreen {

    /**
     * One tab of a tab row, labelled with [text].
     */
    @Composable
    fun Tab(text: String, selected: Boolean, onClick: () -> Unit) {
        androidx.compose.material3.Tab(
            selected = selected,
            onClick = onClick,
            text = { Text(text) }
        )
    }
}
