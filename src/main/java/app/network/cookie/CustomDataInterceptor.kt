/*
 * Attaches a CustomData header to each outgoing OkHttp request while a non-empty value is set
 * through setCustomData. Otherwise requests pass through untouched.
 */
package app.network.cookie

import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.LoggerFactory

/**
 * Adds the customData header to every request when it is set.
 */
public class CustomDataInterceptor : Interceptor {

    companion object {
        private val logger =
            LoggerFactory.getLogger(CustomDataInterceptor::class.java)
    }

    /**
     * Null and empty both mean no header is added.
     */
    private var customData: String? = null

    fun setCustomData(customData: String?) {
        this.customData = customData
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once into a local, so the check and the header use the same value even if
        // setCustomData runs mid-call.
        val oldData = customData
        return if (oldData == null || oldData.isEmpty()) {
            chain.proceed(chain.request())
        } else {
            val originalRequest = chain.request()
            val newRequest = originalRequest.newBuilder()
                .addHeader("CustomData", oldData)
                .header("CustomData", oldData)
                .method(originalRequest.method, originalRequest.body)
                .build()
            chain.proceed(newRequest)
        }
    }
}
