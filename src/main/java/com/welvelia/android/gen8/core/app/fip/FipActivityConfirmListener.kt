package com.welvelia.android.gen8.core.app.fip

import app.dialog.ConfirmDialog

/**
 * [FipActivity]'s confirm dialog listener.
 *
 * @param activity the linked [FipActivity].
 *
 * @see ConfirmDialog.ConfirmListener
 */
class FipActivityConfirmListener(private val activity: FipActivity) : ConfirmDialog.ConfirmListener {
    /**
     * Only the OK button is handled; it asks the activity to remove the password.
     */
    override fun onOkButton() = activity.removeCurrentAccountPassword()
}
