/*
 * A media route button that tints its remote indicator drawable with a stored color.
 * setCastButtonColor, and the constructor that takes a color, store the color, then load and tint
 * the external-route drawable from the MediaRouter theme. setRemoteIndicatorDrawable tints any
 * non-null drawable the base class supplies. Both steps run as posted tasks and use the color
 * stored when they run.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.R
import androidx.mediarouter.app.MediaRouteButton
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class ColoredMediaRouteButton : MediaRouteButton {

    /**
     * Defaults to white, so buttons built without a color are tinted white.
     */
    @ColorInt
    private var color: Int = Color.WHITE

    constructor(context: Context) : super(context)

    constructor(context: Context, @ColorInt color: Int) : super(context) {
        setCastButtonColor(color)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setRemoteIndicatorDrawable(drawable: Drawable?) {
        // Deferred with post; a null drawable is passed through untinted.
        post {
            if (drawable != null) {
                val tintedDrawable = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(tintedDrawable, color)
                super.setRemoteIndicatorDrawable(tintedDrawable)
                return@post
            }
            super.setRemoteIndicatorDrawable(drawable)
        }
    }

    fun setCastButtonColor(@ColorInt color: Int) {
        this.color = color

        // Retrieve the drawable from the MediaRouteButton style
        post {
            // Wraps the context in the MediaRouter theme so the MediaRouteButton style attribute
            // can be resolved from it.
            val contextWrapper = ContextThemeWrapper(context, R.style.Theme_MediaRouter)
            val attrs = contextWrapper.obtainStyledAttributes(
                null,
                R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0
            )

            val drawable = attrs.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
            // Recycled once the drawable is read, so the typed array must not be used after this
            // line.
            attrs.recycle()

            // Tint according to color and set as drawable
            if (drawable != null) {
                DrawableCompat.setTint(drawable, color)
                super.setRemoteIndicatorDrawable(drawable)
            }
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ColoredMediaRouteButton::class.java)
    }
}
