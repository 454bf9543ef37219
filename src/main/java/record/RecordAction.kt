package record

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.glide.Drawables
import app.glide.R_dimen
import app.glide.StringResources

/**
 * Represent the different actions possible on a recorded program
 */
enum class RecordAction(
    @DrawableRes val iconResId: Int,
    @StringRes val labelResId: Int,
    @DimenRes val iconPaddingResId: Int = R_dimen.defaultIconPadding
) {
    /**
     * Play the program
     */
    WATCH(Drawables.icWatch, StringResources.actionWatch),

    /**
     * Update the program
     */
    UPDATE(Drawables.icUpdate, StringResources.actionUpdate),

    /**
     * Delete record program
     */
    DELETE(Drawables.icDelete, StringResources.actionDelete),

    /**
     * Stop the recording
     */
    STOP(Drawables.icStop, StringResources.actionStop),

    /**
     * Keep the record
     */
    KEEP(Drawables.icKeep, StringResources.actionKeep),

    /**
     * Go to record fragment
     */
    GOTO_RECORD_FRAGMENT(Drawables.icRecord, StringResources.actionGotoRecords, R_dimen.recordIconPadding)
}
