/*
 * Receives sheet dismissal along with whether an option was clicked; the default does nothing.
 */
package sheet

interface SheetListener {
    fun onSheetDismissed(clicked: Boolean) {}
}
