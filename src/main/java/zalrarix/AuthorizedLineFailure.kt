/*
 * Failure result that carries an authorized-line UI state as its result.
 */
package zalrarix

import app.result.DataResult
import app.ui.state.UiState

class AuthorizedLineFailure(
	val authorizedLineError: UiState
) : DataResult<Any>(result = authorizedLineError)
