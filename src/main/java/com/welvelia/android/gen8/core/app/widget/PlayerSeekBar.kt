/*
 * SeekBar that keeps the enabled state callers ask for apart from a lock, can hide its thumb
 * without removing it, and wraps change listeners so that a live bar cannot move past the buffered
 * end. The effective enabled state is recomputed from enabledRequested and locked whenever either
 * changes. thumb tracks the current drawable so that hiding survives setThumb.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import app.glide.AttrResources
import org.slf4j.LoggerFactory

class PlayerSeekBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = AttrResources.seekBarStyle) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerSeekBar::class.java)
    }

    private var thumb: Drawable? = super.getThumb()
    private var thumbHidden = false
    private var locked = false
    // Holds the last value passed to setEnabled, which is applied again once the bar is unlocked.
    private var enabledRequested = isEnabled

    // Forwards every callback to delegate and clamps progress only when liveSeekBar is set.
    private class LiveSeekBarListener : OnSeekBarChangeListener {
        companion object {
            private val logger = LoggerFactory.getLogger(LiveSeekBarListener::class.java)
        }

        private val delegate: OnSeekBarChangeListener
        private val liveSeekBar: Boolean

        constructor(listener: OnSeekBarChangeListener, liveSeekBar: Boolean) {
            delegate = listener
            this.liveSeekBar = liveSeekBar
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // The limit is secondaryProgress held between 0 and max; with max 100 and secondary
            // 80, a move to 90 is set back to 80 and the delegate receives 80.
            val endOfBuffer = Math.max(0, Math.min(seekBar.secondaryProgress, seekBar.max))
            if (progress > endOfBuffer && liveSeekBar) {
                // Reset progress to the end of the buffer
                seekBar.progress = endOfBuffer
                delegate.onProgressChanged(seekBar, endOfBuffer, fromUser)
            } else {
                delegate.onProgressChanged(seekBar, progress, fromUser)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            delegate.onStartTrackingTouch(seekBar)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            delegate.onStopTrackingTouch(seekBar)
        }
    }

    private fun updateEnabledState() {
        if (locked) {
            super.setEnabled(false)
        } else {
            super.setEnabled(enabledRequested)
        }
    }

    fun setWrappedListener(listener: OnSeekBarChangeListener?, liveSeekBar: Boolean) {
        super.setOnSeekBarChangeListener(
                if (listener != null) {
                    LiveSeekBarListener(listener, liveSeekBar)
                } else {
                    null
                })
    }

    override fun setEnabled(requestedEnabled: Boolean) {
        enabledRequested = requestedEnabled
        updateEnabledState()
    }

    // Hiding sets alpha to 0 so the thumb keeps its size and layout, and mutate keeps the change
    // off other drawables that share the same state; repeating the current value does nothing.
    fun setHideThumb(requestedHideThumb: Boolean) {
        if (thumbHidden == requestedHideThumb) {
            return
        }
        thumbHidden = requestedHideThumb
        if (!thumbHidden) {
            thumb!!.mutate().alpha = 255
        } else {
            thumb!!.mutate().alpha = 0
        }
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
        updateEnabledState()
    }

    // Plain listeners are always wrapped as live, so setWrappedListener with false is needed for a
    // bar without the buffer limit.
    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        setWrappedListener(listener, true)
    }

    override fun setThumb(thumb: Drawable) {
        this.thumb = thumb
        if (thumbHidden) {
            thumb.mutate().alpha = 0
        }
        super.setThumb(thumb)
    }
}
