package nps

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

// ---------------------------------------------------------------------------
// Compose theme
// ---------------------------------------------------------------------------

data class NpsShapes(
    val dialog: Shape = RoundedCornerShape(12.dp),
    val button: Shape = RoundedCornerShape(4.dp),
)
