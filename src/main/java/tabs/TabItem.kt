package tabs

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * One tab of a tab row: its title, highlighted while selected.
 */
@Composable
fun TabItem(title: String, selected: Boolean, onClick: () -> Unit) {
    Tab(
        selected = selected,
        onClick = onClick,
        text = { Text(text = title, style = MaterialTheme.typography.titleSmall) }
    )
}
