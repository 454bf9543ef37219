package authentication

import android.content.Context
import dn.OkHttpClient

class AuthenticationConfig
    @JvmOverloads
    constructor(
        val context: Context,
        val casAuthConfig: CasAuthConfig,
        val ascEndPoint: String? = null,
        val okHttpClientBuilder: OkHttpClient.Builder? = null,
    )
