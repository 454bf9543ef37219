package interceptor

import coil.size.Size
import coil.request.ImageRequest
import coil.request.ImageResult

/**
 * Observes, modifies, and potentially short-circuits requests going out and the corresponding
 * responses coming back in.
 */
interface Interceptor {

    /** Returns the response for the chain's request. */
    suspend fun intercept(chain: Chain): ImageResult

    /**
     * Exposes the request being handled and the Size it is handled for.
     */
    interface Chain {
        val request: ImageRequest
        val size: Size
    }
}
