/*
 * Wraps an error message as a DataResult by passing it to the parent constructor.
 */
package app.background

import app.result.DataResult

class MessageError(val message: String) : DataResult<Any>(message)
