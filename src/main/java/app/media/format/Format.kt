package app.media.format

import androidx.media3.common.Format

/**
 * Return `true` is the `this` instance of [Format]
 * has a fractional frame rate else return `false`.
 *
 * @return `true` is `this` has a fractional frame rate else return `false`
 */
fun Format.isFractionalFrameRate() : Boolean {
    // Unset frame rates are negative in Media3, so the first test excludes them.
    return this.frameRate > 0 && this.frameRate <= 1
}
