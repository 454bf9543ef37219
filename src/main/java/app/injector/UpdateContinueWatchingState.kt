package app.injector

/**
 * Refreshes the continue-watching data once the broker accepted a report.
 */
class UpdateContinueWatchingState(val injector: AbstractGen8Injector)

/**
 * Suspends until secureStore.hasRecordings completes.
 */
suspend fun UpdateContinueWatchingState.invokeSuspend() {
    injector.secureStore.hasRecordings()
}
