package app.records.screen

/**
 * Returns a lambda that resets the dialog state to null.
 */
fun ClearSelectionAction(
    viewModel: RecordsViewModel
): () -> Unit = {
    viewModel.setDialogState(null)
}
