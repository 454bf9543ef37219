/*
 * Wraps leaving edit mode as a callback that calls setEditing(false).
 */
package app.records.screen

internal class DismissSelectionAction(private val vm: RecordsViewModel) : () -> Unit {
    override fun invoke() = vm.setEditing(false)
}
