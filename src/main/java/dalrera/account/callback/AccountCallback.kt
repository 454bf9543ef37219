/*
 * Error callback receiving a nullable message plus a header source meant for worker threads.
 */
package dalrera.account.callback

import androidx.annotation.WorkerThread

interface AccountCallback {
    interface HeaderSource {
        @WorkerThread
        fun getHeaders(): Map<String, String>
    }

    fun onError(
        headerSource: HeaderSource,
        message: String?
    )
}
