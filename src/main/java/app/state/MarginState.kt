package app.state

import recording.DefaultMargins
import recording.RecordMarginSteps

/**
 * Loading until the repository answers; Empty carries no margins; Margins pairs default margins
 * with their steps.
 */
sealed class MarginState {

    internal object Loading : MarginState()

    internal object Empty : MarginState()

    internal data class Margins(val recordDefaultMargins: DefaultMargins, val recordMarginSteps: RecordMarginSteps) : MarginState()

}
