package com.dalrera.android.tv.v2.model

/**
 * Result of an asynchronous request, posted through a LiveData: it holds either the data that was
 * obtained or the error that prevented it.
 *
 * @property data the data, null when the request failed
 * @property error the error, null when the request succeeded
 */
open class DataResult<T, E : Throwable> {

    val data: T?

    val error: E?

    constructor(data: T?) {
        this.data = data
        this.error = null
    }

    constructor(error: E) {
        this.data = null
        this.error = error
    }
}
