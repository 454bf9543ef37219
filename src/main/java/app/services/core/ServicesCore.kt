/*
 * Sets up the shared services repository from a builder: callers set settings, a token provider
 * and optional pieces, then call start, which checks the required ones and hands everything to
 * ServicesRepository.initialize. When the settings carry an ExecutorHub, its error handler is set
 * so executor failures are reported as error events. The outer class has a private constructor,
 * and entry goes through the companion's newBuilder.
 */
package app.services.core

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.event.ServicesRepository
import app.event.SunDatabaseRepository
import app.executor.ErrorHandler
import app.executor.ExecutorHub
import com.dalrera.android.services.common.api.data.Event
import config.SdkConfig
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

class ServicesCore private constructor() {

    enum class UserType {
        ANONYMOUS,
        IDENTIFIED
    }

    /**
     * Every method has a default body, so an empty object of this interface is a valid callback;
     * by default there is no user id or name, and the user type is IDENTIFIED.
     */
    interface ServicesCallback {
        @WorkerThread
        fun getUserId(): String? = null

        @WorkerThread
        fun getUserType(): UserType = UserType.IDENTIFIED

        @WorkerThread
        fun getUserName(): String? = null
    }

    /**
     * Provide access and refresh tokens
     */
    interface TokenProvider {
        /**
         * access token
         */
        @WorkerThread
        fun getAccessToken(): String

        /**
         * refresh token
         */
        @WorkerThread
        fun getRefreshToken(): String
    }

    companion object ServicesInitializer {

        private val logger = LoggerFactory.getLogger(ServicesCore::class.java)

        /**
         * The !! on settings and token relies on start having checked both first; the callback
         * falls back to an empty callback, so the interface defaults apply.
         */
        @UiThread
        private fun initialize(b: ServicesBuilder, m: SunDatabaseRepository?) {
            val v = ServicesRepository
            v.initialize(
                b.getSettings()!!, b.getSecurityToken()!!, b.getOkHttpClientBuilder(),
                m, b.getCallback() ?: object : ServicesCallback {}, b.isAnonymousMode(),
                b.isDebugMode(), b.getHeaders()
            )

            // Only an ExecutorHub gets an error handler here; other executor types are left as
            // they are.
            if (b.getSettings()?.appExecutors is ExecutorHub) {
                (b.getSettings()!!.appExecutors as ExecutorHub).setErrorHandler(object :
                    ErrorHandler {
                    override fun reportError(e: Throwable) {
                        ServicesInitializer.reportError(e)
                    }
                })
            }
        }

        /**
         * Each executor error becomes one error event with source 3 and code -99, carrying the
         * throwable.
         */
        private fun reportError(e: Throwable) {
            EventReporterProvider.getReporter().report(
                Event.builder().setErrorType().setSourceAndCode(3, -99).setThrowable(e).build()
            )
        }

        fun newBuilder(): ServicesBuilder {
            return ServicesBuilder()
        }
    }

    class ServicesBuilder {
        private var settings: SdkConfig? = null
        private var callback: ServicesCallback? = null
        private var securityToken: ServicesCore.TokenProvider? = null
        private var debugMode: Boolean = false
        private var okHttpClientBuilder: OkHttpClient.Builder? = null
        private var headers: Map<String, String>? = null
        private var anonymousMode: Boolean = false
        private var dispatcher: SunDatabaseRepository? = null

        fun getSettings(): SdkConfig? {
            return settings
        }

        fun getOkHttpClientBuilder(): OkHttpClient.Builder? {
            return okHttpClientBuilder
        }

        fun isAnonymousMode(): Boolean {
            return anonymousMode
        }

        fun getSecurityToken(): ServicesCore.TokenProvider? {
            return securityToken
        }

        fun getCallback(): ServicesCore.ServicesCallback? {
            return callback
        }

        fun isDebugMode(): Boolean {
            return debugMode
        }

        fun getHeaders(): Map<String, String>? {
            return headers
        }

        /**
         * Each setter stores its value and returns the same builder, so calls can be chained
         * before start.
         */
        fun setSettings(dalreraApplicationSettings: SdkConfig): ServicesBuilder {
            this.settings = dalreraApplicationSettings
            return this
        }

        fun setCallback(dalreraServicesCoreCallback: ServicesCore.ServicesCallback?): ServicesBuilder {
            this.callback = dalreraServicesCoreCallback
            return this
        }

        fun setOkHttpClientBuilder(okHttpClientBuilder: OkHttpClient.Builder?): ServicesBuilder {
            this.okHttpClientBuilder = okHttpClientBuilder
            return this
        }

        fun setSecurityToken(securityToken: ServicesCore.TokenProvider): ServicesBuilder {
            this.securityToken = securityToken
            return this
        }

        /**
         * Settings are checked before the token, so when both are missing the settings error is
         * the one thrown.
         */
        fun start() {
            if (this.settings == null) {
                throw IllegalStateException("DalreraApplicationSettings should be set")
            }

            if (this.securityToken == null) {
                throw IllegalStateException("Security token should be set")
            }

            ServicesInitializer.initialize(this, dispatcher)
        }
    }
}
