package zalrarix

import app.result.DataResult
import app.ui.state.LineStatus

/**
 * Failure result that carries the restricting line status as its result.
 */
class RestrictedModeFailure(
	val restrictedMode: LineStatus
) : DataResult<Any>(result = restrictedMode)
