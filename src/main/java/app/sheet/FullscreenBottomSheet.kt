/*
 * Shows a bottom sheet dialog fragment already fully expanded, and optionally stretched to the
 * full parent height. Once the view is created, it takes the hosting dialog, finds the sheet
 * container by Ids.bottomSheet and sets its behavior to the expanded state.
 */
package app.sheet

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.glide.Ids
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class FullscreenBottomSheet(private val fullscreen: Boolean = false) : BottomSheetDialogFragment() {

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(FullscreenBottomSheet::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialog = dialog

        // The dialog is null when the fragment is shown embedded rather than as a dialog, so
        // nothing is changed then.
        if (dialog != null) {

            // This cast throws if a subclass supplies a dialog that is not a BottomSheetDialog.
            val bottomSheetDialog = dialog as BottomSheetDialog

            val bottomSheet = bottomSheetDialog.findViewById<View>(Ids.bottomSheet) as FrameLayout

            val behaviour = BottomSheetBehavior.from<FrameLayout>(bottomSheet)

            behaviour.state = BottomSheetBehavior.STATE_EXPANDED // fully expand

            if (fullscreen) {
                bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT // fullscreen
            }
        }
    }

}
