/*
 * Shows one message in a dialog on a transparent window background, built only through create. The
 * back key cancels it, but touches outside it do not, and a null message hides the text view.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources

class MessageDialog private constructor(context: Context, private val message: String?) : Dialog(context) {

    init {
        // Set in init, before onCreate adds the content, so the layout's own background shows
        // instead of the default dialog frame.
        this.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(LayoutResources.messageDialog)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(Ids.messageText)!!.run {
            // Only null hides the view; an empty string still shows it, empty.
            message?.let {
                text = it
                makeVisible()
            } ?: makeGone()
        }
    }

    companion object {
        fun create(context: Context, message: String?): MessageDialog {
            return MessageDialog(context, message)
        }
    }


}
