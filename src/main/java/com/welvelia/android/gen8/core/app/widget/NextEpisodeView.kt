/*
 * Shows the next episode's thumbnail with previous, next and replay buttons, and passes their
 * clicks to a GuideScreen listener. setData loads the 16:9 image through Glide and puts a circular
 * progress drawable on the replay button, and setProgressTrim then sizes that drawable's arc.
 * Clicks do nothing until setNextEpisodeViewListener supplies a listener.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.getImageUrl
import app.glide.Drawables
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources
import com.dalrera.android.tv.gen8.model.ContentDetails
import sheet.GuideScreen
import org.slf4j.LoggerFactory

class NextEpisodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private val logger = LoggerFactory.getLogger(NextEpisodeView::class.java)
    }

    private var listener: GuideScreen? = null

    private val progressDrawable: CircularProgressDrawable

    init {
        inflate(context, LayoutResources.mal_next_episode_view, this)

        // The drawable is built once and reused, and only setData attaches it to the replay
        // button, so trim updates show only after setData has run.
        progressDrawable = CircularProgressDrawable(context).apply {
            backgroundColor = Color.TRANSPARENT
            strokeWidth = 4f
            setColorSchemeColors(Color.WHITE)
        }

        findViewById<ImageView>(Ids.mal_previous_button).setOnClickListener(this::onPreviousClick)
        findViewById<ImageView>(Ids.mal_next_button).setOnClickListener(this::onNextClick)
        findViewById<ImageView>(Ids.mal_replay_button).setOnClickListener(this::onReplayClick)
    }

    /**
     * The arc runs from -0.25 to -0.25 plus progress divided by 15000, so progress 7500 gives an
     * end trim of 0.25 and 15000 gives a full turn ending at 0.75.
     */
    fun setProgressTrim(progress: Float) {
        val startTrim = -0.25f
        val maxDuration = 15000f
        progressDrawable.setStartEndTrim(startTrim, startTrim + progress / maxDuration)
    }

    fun setData(episode: ContentDetails) {
        GlideWith
            .withView(this)
            .load(episode.images.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.SMALL))
            .placeholder(Drawables.ic_placeholder_16_9)
            .error(Drawables.ic_placeholder_16_9)
            .into(findViewById<ImageView>(Ids.mal_next_episode_thumbnail))

        findViewById<ImageView>(Ids.mal_replay_button).setImageDrawable(progressDrawable)
    }

    /**
     * Passing null detaches the listener, and the buttons then do nothing.
     */
    fun setNextEpisodeViewListener(nextEpisodeListener: GuideScreen?) {
        this.listener = nextEpisodeListener
    }

    private fun onPreviousClick(v: View) {
        listener?.onPrevious()
    }

    private fun onNextClick(v: View) {
        listener?.onNext()
    }

    private fun onReplayClick(v: View) {
        listener?.onNext()
    }
}
