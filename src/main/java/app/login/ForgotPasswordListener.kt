/*
 * Callbacks the host activity implements to receive navigation, reset and help events from the
 * forgot-password screen.
 */
package app.login

interface ForgotPasswordListener {
    fun onLoginEntered(login: String)
    fun onAccountChosen(login: String)
    fun onBackToLogin()
    fun onResetContinue()
    fun onBackPressed()
    fun onTroubleshootingRequested()
    fun onHelpRequested(webSiteUrl: String)
    fun onContactRequested()
    fun onRetry()
}
