/*
 * Actions offered on a download, each pairing a drawable and a label string; all use the default
 * icon padding except GOTO_DOWNLOADS_FRAGMENT, which supplies its own.
 */
package app.deeplink2

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.glide.Drawables
import app.glide.R_dimen
import app.glide.StringResources

enum class DownloadAction(
    @DrawableRes val iconResId: Int,
    @StringRes val labelResId: Int,
    @DimenRes val iconPaddingResId: Int = R_dimen.defaultIconPadding
) {
    PLAY(Drawables.play, StringResources.play),
    PAUSE(Drawables.pause, StringResources.pause),
    RESUME(Drawables.resume, StringResources.resume),
    DELETE(Drawables.delete, StringResources.delete),
    GOTO_DOWNLOADS_FRAGMENT(Drawables.downloads, StringResources.gotoDownloads, R_dimen.gotoDownloadsIconPadding)
}
