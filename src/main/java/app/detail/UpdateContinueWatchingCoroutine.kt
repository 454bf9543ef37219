/*
 * Waits half a second, then calls hasRecordings and discards its result.
 */
package app.detail

import kotlinx.coroutines.delay

internal suspend fun updateContinueWatchingCoroutine(viewModel: ContentDetailViewModel) {
    delay(500)
    viewModel.contentDataService.hasRecordings()
}
