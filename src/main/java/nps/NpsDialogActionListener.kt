package nps

// ---------------------------------------------------------------------------
// Public listener interface
// ---------------------------------------------------------------------------

/** Listener for the survey (dialog) lifecycle. */
interface NpsDialogActionListener {

    /**
     * Delivers the chosen score with its reason; this interface enforces no score range.
     */
    fun onAction(score: Int, reason: String)

    /** Called when the user dismisses / cancels the dialog. */
    fun onDismiss()
}
