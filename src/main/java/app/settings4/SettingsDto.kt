/*
 * Plain settings value of day and minute limits, with a preset factory.
 */
package app.settings4

data class SettingsDto(
    val recordingsKeepDays: Int,
    val maxBeginMarginMinutes: Int,
    val maxEndMarginMinutes: Int,
    val defaultBeginMarginMinutes: Int,
    val defaultEndMarginMinutes: Int
) {
    companion object {
        /**
         * In this preset the default begin margin equals its max of 5, while the default end
         * margin of 15 is half its max of 30.
         */
        fun defaults(): SettingsDto = SettingsDto(
            recordingsKeepDays = 30,
            maxBeginMarginMinutes = 5,
            maxEndMarginMinutes = 30,
            defaultBeginMarginMinutes = 5,
            defaultEndMarginMinutes = 15
        )
    }
}
