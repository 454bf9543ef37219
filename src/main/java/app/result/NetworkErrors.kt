package app.result

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Returns true if the exception is (or caused by) a network error
 * of type [UnknownHostException], [SocketTimeoutException] or [ConnectException]
 */
@Suppress("RedundantIf")
fun Throwable.isNetworkError(): Boolean {
    if (this is UnknownHostException) return true
    if (this is ConnectException) return true
    if (this is SocketTimeoutException) return true
    // Recurses down the cause chain, so a RuntimeException wrapping a SocketTimeoutException also
    // returns true.
    if (cause?.let { it.isNetworkError() } == true) return true
    return false
}
