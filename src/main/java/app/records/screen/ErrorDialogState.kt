package app.records.screen

/**
 * An error the records screen shows in a dialog until it is dismissed.
 */
data class ErrorDialogState(val title: String, val message: String)
