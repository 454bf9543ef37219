/*
 * A cast action provider whose buttons are ColoredMediaRouteButtons tinted with a stored color.
 * Its route chooser is a CastRouteChooserDialog, supplied through the nested dialog factory and
 * fragment classes.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.annotation.ColorInt
import androidx.compose.runtime.internal.StabilityInferred
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import app.cast.CastRouteChooserDialog
import org.slf4j.LoggerFactory

/**
 * Cast button action provider.
 */
@StabilityInferred(parameters = 0)
class Gen8MediaRouteActionProvider : MediaRouteActionProvider {

    @ColorInt
    private var color: Int = Color.WHITE

    constructor(context: Context) : super(context) {
        // Set in the constructor so that any chooser the provider opens goes through
        // ChooserDialogFactory.
        dialogFactory = ChooserDialogFactory()
    }

    /**
     * Only read when a button is created, so it must be set before onCreateMediaRouteButton runs
     * to affect that button.
     */
    fun setColor(@ColorInt color: Int) {
        this.color = color
    }

    override fun onCreateMediaRouteButton(): MediaRouteButton {
        // Each new button receives the color that is current when it is created.
        return ColoredMediaRouteButton(context, color)
    }

    class ChooserDialogFactory : MediaRouteDialogFactory() {
        override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment {
            return ChooserDialogFragment()
        }
    }

    class ChooserDialogFragment : MediaRouteChooserDialogFragment() {
        override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog {
            return CastRouteChooserDialog(context, 0)
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(Gen8MediaRouteActionProvider::class.java)
    }
}
