/*
 * Holds the context and CasAuthConfig used to build request ids, plus an optional endpoint and
 * OkHttp builder, both null by default.
 */
package authentication

import android.content.Context
import okhttp3.OkHttpClient

class AuthenticationConfig
    @JvmOverloads
    constructor(
        val context: Context,
        val casAuthConfig: CasAuthConfig,
        val ascEndPoint: String? = null,
        val okHttpClientBuilder: OkHttpClient.Builder? = null,
    )
