package app.ads.viewmodel

import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import app.viewbinding.PlayerBinding

/*
 * The views of the player layout under the names the player screen gives them (the binding names
 * them after their layout ids).
 */

/** Frame over the video; a tap on it hides the overlays. */
internal val PlayerBinding.frameOne: FrameLayout get() = container

/** Frame holding the diagnostics panel. */
internal val PlayerBinding.frameTwo: FrameLayout get() = container2

/** Quick-settings layout with the diagnostics panel between its two anchors. */
internal val PlayerBinding.mediaPlayerQsLayout: ConstraintLayout get() = container3

/** Layout of the overlay controls. */
internal val PlayerBinding.controlsLayout: ConstraintLayout get() = container6

/** Layout holding the player container, whose aspect ratio follows fullscreen. */
internal val PlayerBinding.infoLayout: ConstraintLayout get() = root

/** Retry button of the error group. */
internal val PlayerBinding.forwardButton: ImageButton get() = playPause

/** Closes the quick-settings layout. */
internal val PlayerBinding.qsCloseButton: Button get() = background

/** Sends the diagnostics. */
internal val PlayerBinding.rewindButton: Button get() = footer

/** Error message text. */
internal val PlayerBinding.timeText: TextView get() = userIdValue

/** Error group: the retry button and the message. */
internal val PlayerBinding.playerErrorMessageGroup: Group get() = layers

internal val PlayerBinding.loadingBar: ProgressBar get() = progressBar
