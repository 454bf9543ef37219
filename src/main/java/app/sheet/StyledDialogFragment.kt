/*
 * Dialog fragment with no title bar, themed by ResStyles.dialogTheme; setStyle runs in onCreate,
 * before the dialog is built.
 */
package app.sheet

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.glide.ResStyles

open class StyledDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, ResStyles.dialogTheme)
    }

}
