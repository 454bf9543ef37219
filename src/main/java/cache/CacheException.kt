package cache

import app.model.ApiResult

/**
 * Failure of a cache load or of a request made for it: carries the service error the request
 * answered with, or the exception that stopped it.
 */
class CacheException : Exception {

    /** The service error, when the failure came from the service's answer. */
    val error: ApiResult<*>?

    constructor(error: ApiResult<*>) : super(error.exception) {
        this.error = error
    }

    constructor(cause: Throwable) : super(cause) {
        this.error = null
    }
}
