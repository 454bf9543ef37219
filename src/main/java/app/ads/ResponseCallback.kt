/*
 * OkHttp callback that hands a prefetch result to the thread waiting on the latch: the body into
 * slot 0 or the IOException into slot 1.
 */
package app.ads

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.CountDownLatch

internal class ResponseCallback(
    private val latch: CountDownLatch,
    private val results: Array<Any?>,
    private val source: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        results[1] = e
        latch.countDown()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // If reading the body throws, the latch is not counted down and the waiter returns only at
        // its timeout.
        val body: String = response.body?.string() ?: ""
        val countSplit: Int = source.split("codechaine=|&terminalid".toRegex()).size
        if (countSplit > 1) {
            val nb: Int = body.split("sequence".toRegex(), 0).size
        }
        results[0] = body
        latch.countDown()
    }
}
