/*
 * Reject click handler: logs the given source as a user action, then turns every consent off.
 */
package app.privacy.consents

internal class RejectClickAction(
  private val viewModel: PrivacyConsentsViewModel,
  private val source: String,
) : () -> Unit {
  override fun invoke() {
    viewModel.logUserAction(source)
    viewModel.setAllConsents(false)
  }
}
