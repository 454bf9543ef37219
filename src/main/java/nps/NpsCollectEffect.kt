/*
 * Suspends in the view model's live poll handling for pollId, passing both optional callbacks
 * through unchanged.
 */
package nps

import app.model.Outcome
import app.protection.ProtectionStatus

suspend fun NpsCollectEffect(
    viewModel: NpsViewModel,
    pollId: Int,
    onSuccess: (suspend () -> Outcome<Unit, ProtectionStatus>)?,
    onFailure: (suspend () -> Outcome<Unit, ProtectionStatus>)?
) {
    viewModel.listenToLivePolls(pollId, onSuccess, onFailure)
}
