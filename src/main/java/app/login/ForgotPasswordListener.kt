package app.login

/**
 * The host activity must implement this. ForgotPasswordFragment2 throws in onAttach otherwise.
 */
interface ForgotPasswordListener {
    fun onLoginEntered(login: String)
    fun onAccountChosen(accountType: String)
    fun onBackToLogin()
    fun onResetContinue()
    fun onBackPressed()
    fun onTroubleshootingRequested()
    fun onHelpRequested(accountLabel: String)
    fun onContactRequested()
    fun onRetry()
}
