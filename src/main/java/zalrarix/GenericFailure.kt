/*
 * Stateless failure singleton that sets no result data at all.
 */
package zalrarix

import app.result.DataResult

object GenericFailure : DataResult<Any>()
