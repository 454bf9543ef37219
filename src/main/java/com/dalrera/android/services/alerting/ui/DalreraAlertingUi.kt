/*
 * Provides a builder that registers one DalreraAlertingUi instance in a companion field once
 * AlertingManager is set up.
 */
package com.dalrera.android.services.alerting.ui

import androidx.annotation.Keep

import app.alerting2.AlertingManager

import com.dalrera.android.services.common.ui.api.HttpAuthorizedHostProvider

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Keep
class DalreraAlertingUi {

    @Keep
    class Builder {

        @Keep
        fun hostProvider(hostProvider: HttpAuthorizedHostProvider?): Builder {
            return this
        }

        @Keep
        fun urlInterceptor(scheme: String, host: String): Builder {
            return this
        }

        @Keep
        fun build() {
            try {
                // Only checks that AlertingManager exists. A missing manager surfaces as a new
                // IllegalStateException, so build must come after the manager is set up.
                AlertingManager.requireInstance()
            } catch (e: IllegalStateException) {
                throw IllegalStateException("")
            }

            setInstance(DalreraAlertingUi())

        }
    }

    companion object {

        private val LOGGER: Logger? = LoggerFactory.getLogger(DalreraAlertingUi::class.java)

        /**
         * Holds the instance from the most recent build; a second build replaces it.
         */
        private var dalreraAlertingUiInstance: DalreraAlertingUi? = null

        fun newBuilder(): Builder {
            return Builder()
        }

        internal fun setInstance(instance: DalreraAlertingUi) {
            dalreraAlertingUiInstance = instance
        }
    }
}
