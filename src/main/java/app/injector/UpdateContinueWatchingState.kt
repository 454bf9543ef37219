package app.injector

/**
 * Refreshes the continue-watching data once the broker accepted a report.
 */
class UpdateContinueWatchingState(val injector: AbstractGen8Injector)

/**
 * Suspends until contentRepository.hasRecordings completes.
 */
suspend fun UpdateContinueWatchingState.invokeSuspend() {
    injector.contentRepository.hasRecordings()
}
