/*
 * Models the developer-mode entries: a title, a drop-down that chooses among available configs, a
 * text field and a button. Only the drop-down and text entries have a mutable config.
 */
package app.devmode

sealed class DeveloperModeItem {
    data class DeveloperModeTitle(
        val title: String,
        val subtitle: String?
    ) : DeveloperModeItem()

    data class DeveloperModeDropDown(
        val id: String,
        val label: String,
        var config: String,
        val availableConfigs: List<String>
    ) : DeveloperModeItem()

    data class DeveloperModeEditText(
        val id: String,
        val label: String,
        var config: String
    ) : DeveloperModeItem()

    data class DeveloperModeButton(
        val id: String,
        val buttonLabel: String
    ) : DeveloperModeItem()
}
