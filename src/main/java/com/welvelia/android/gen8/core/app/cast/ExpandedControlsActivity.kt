package com.welvelia.android.gen8.core.app.cast

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.MenuItemCompat
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import app.glide.Ids
import app.glide.ResourceIdsB
import ui.ColorUtil

/**
 * Cast expanded controller activity with a tinted cast button.
 */
@StabilityInferred(parameters = 0)
class ExpandedControlsActivity : ExpandedControllerActivity() {

    /**
     * Small screens are locked to sensor landscape and others to portrait, after the parent
     * controller setup has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Forcing sensor landscape or portrait
        if (ColorUtil.isSmallScreen(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Setting the menu to be inflated in the top bar
        menuInflater.inflate(ResourceIdsB.firstResId, menu)

        // Inflating cast button
        CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, Ids.mediaRouteMenuItem)

        // Tint cast button
        val item = menu.findItem(Ids.mediaRouteMenuItem)
        val provider = MenuItemCompat.getActionProvider(item)
        // Unchecked cast: the media route item's action provider must be a
        // Gen8MediaRouteActionProvider, or this throws ClassCastException.
        val actionProvider: Gen8MediaRouteActionProvider = provider as Gen8MediaRouteActionProvider

        // Setting the tint for the color
        actionProvider.setColor(Color.WHITE)

        // Returning true makes the menu shown.
        return true
    }
}
