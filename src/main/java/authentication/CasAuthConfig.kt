/*
 * Carries mode, version, secret and reset settings, all defaulted so a no-argument instance works;
 * subclasses may override the four endpoint getters, which return null here.
 */
package authentication

open class CasAuthConfig
    @JvmOverloads
    constructor(
        val casMode: Int = 0,
        val casVersion: String = "2",
        val casSecretLogin: String? = null,
        val casSecretPassword: String? = null,
        val resetVersion: Int = 1,
        val wsIdAppName: String = "unknown",
        val ascEndPointMode: EndPointMode = EndPointMode.DEFAULT,
    ) {

        open val ascEndPoint: String? get() = null
        open val casEndPoint: String? get() = null
        open val wsEndPoint: String? get() = null
        open val resetEndPoint: String? get() = null
    }
