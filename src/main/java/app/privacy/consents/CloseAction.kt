/*
 * Close handler that only asks the view model to validate.
 */
package app.privacy.consents

internal class CloseAction(
  private val viewModel: PrivacyConsentsViewModel,
) : () -> Unit {
  override fun invoke() {
    viewModel.validate()
  }
}
