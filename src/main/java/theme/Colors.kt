package theme

import androidx.compose.ui.graphics.Color
import ui.theme.gray60

/** The gray of unchecked boxes and of progress ring tracks. */
val NeutralGray: Color = gray60
