package app.injector

/**
 * Suspends until secureStore.hasRecordings completes.
 */
suspend fun UpdateContinueWatchingState.invokeSuspend() {
    injector.secureStore.hasRecordings()
}
