/*
 * Builds a simple dialog from a layout with a title, an optional remote icon, a message, an OK
 * button and an optional Cancel button. Instances come only from the companion factory functions,
 * which decide whether Cancel is shown. A caller attaches a ConfirmListener with setListener
 * before the dialog is first shown, because onCreate registers that listener for cancellation
 * once. Each button dismisses the dialog before notifying the listener, and an empty label keeps
 * the layout's own button text.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.GlideWith
import app.glide.Ids
import app.glide.LayoutResources

/**
 * Show confirmation dialog.
 *
 * The OK button is always shown, its label can be defined with [okText].
 * The Cancel button is only shown when [isOkCancelDialog] is set, its label can be defined with [cancelText].
 */
class ConfirmDialog private constructor(
    context: Context,
    private val title: String,
    private val dialogMessage: String,
    okText: String? = null,
    cancelText: String? = null,
    private val iconUrl: String? = null,
    private val isOkCancelDialog: Boolean
) :
    Dialog(context) {

    /**
     * Never null: a null constructor argument becomes an empty string, which onCreate reads as
     * "keep the layout's label".
     */
    private val okText: String
    private val cancelText: String
    /**
     * Stays null until setListener is called; the button handlers then just dismiss without
     * notifying anyone.
     */
    private var listener: ConfirmListener? = null

    init {
        this.okText = okText ?: ""
        this.cancelText = cancelText ?: ""
    }

    private fun onOkClicked(view: View) {
        // Dismisses before notifying, so the listener runs with this dialog already closing.
        dismiss()
        listener?.onOkButton()
    }

    private fun onCancelClicked(view: View) {
        dismiss()
        listener?.onCancelButton()
    }

    /**
     * Button clicks read the field when they happen, but back or outside cancellation reaches the
     * listener only if this is called before onCreate, which registers it once.
     */
    fun setListener(onOkDialogButtonClickListener: ConfirmListener) {
        this.listener = onOkDialogButtonClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutResources.confirmDialog)
        findViewById<TextView>(Ids.dialogTitle)!!.run {
            // An empty title hides the title view; createWithIcon relies on this by passing "".
            if (title.isNotEmpty()) {
                text = title
            } else {
                makeGone()
            }

        }
        // The icon view is made visible only when a URL is given; otherwise it keeps the layout's
        // visibility.
        iconUrl?.let { url ->
            findViewById<ImageView>(Ids.dialogIconTitle)!!.run {
                // Uses the dialog's context explicitly, because inside run `this` is the
                // ImageView.
                GlideWith.withContext(this@ConfirmDialog.context).load(url).into(this)
                makeVisible()
            }
        }
        findViewById<TextView>(Ids.dialogMessage)!!.run {
            text = dialogMessage
        }
        findViewById<Button>(Ids.okButton)!!.also { okButton ->
            findViewById<Button>(Ids.cancelButton)!!.also { cancelButton ->
                if (okText.isNotEmpty()) {
                    okButton.text = okText
                }

                // Same rule as for okText: an empty cancelText leaves the layout's Cancel label.
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.text = cancelText
                }
                // The Cancel button is hidden but still gets its click handler below.
                if (!isOkCancelDialog) {
                    cancelButton.makeGone()
                }
                okButton.setOnClickListener { view ->
                    onOkClicked(view)
                }
                cancelButton.setOnClickListener { view ->
                    onCancelClicked(view)
                }
            }
        }
        // The listener is read at this moment, so null registers no cancel callback;
        // ConfirmListener extends OnCancelListener and can be passed directly.
        setOnCancelListener(listener)
    }

    /**
     * Each callback has an empty default, so implementers override only what they need; onCancel
     * fires on back or outside cancellation, while the Cancel button calls onCancelButton, because
     * its handler uses dismiss, not cancel.
     */
    interface ConfirmListener : DialogInterface.OnCancelListener {
        // Don't close anything on default functions
        fun onOkButton() {
        }

        fun onCancelButton() {
        }

        override fun onCancel(dialog: DialogInterface?) {
        }
    }

    companion object FACTORY {
        /**
         * Shows both buttons; a null cancelText keeps the layout's Cancel label.
         */
        fun createOkCancel(context: Context, title: String, message: String, okText: String, cancelText: String?): ConfirmDialog {
            return ConfirmDialog(context, title, message, okText, cancelText, isOkCancelDialog = true)
        }

        /**
         * OK button only, with the layout's default label.
         */
        fun createMessage(context: Context, title: String, message: String): ConfirmDialog {
            return ConfirmDialog(context, title, message, isOkCancelDialog = false)
        }

        fun createWithOk(context: Context, title: String, message: String, okText: String): ConfirmDialog {
            return ConfirmDialog(context, title, message, okText, isOkCancelDialog = false)
        }

        /**
         * No title text; the icon is loaded from iconUrl and only OK is shown.
         */
        fun createWithIcon(context: Context, iconUrl: String, message: String): ConfirmDialog {
            return ConfirmDialog(context, "", message, iconUrl = iconUrl, isOkCancelDialog = false)
        }
    }
}
