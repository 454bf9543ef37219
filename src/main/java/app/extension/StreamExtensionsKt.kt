/*
 * Reports whether the player's content is a RadioMediaContent; false for null.
 */
package app.extension

import media.player.MediaPlayer
import radio2.RadioMediaContent

val MediaPlayer?.isGen8Content: Boolean
    get() = this?.mediaStream?.mediaContent is RadioMediaContent
