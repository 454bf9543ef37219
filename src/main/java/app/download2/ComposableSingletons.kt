package app.download2

import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.glide.Drawables
import ui.theme.lightSelectedContent

/** Composable lambdas shared by the download screen. */
object ComposableSingletons {

    /** Selection icon tinted with the light selected content color. */
    val lambdaLightSelected: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Drawables.ic_selected),
            contentDescription = null,
            tint = lightSelectedContent
        )
    }

    /** Divider with default styling. */
    val lambdaDivider: @Composable () -> Unit = {
        Divider()
    }

}
