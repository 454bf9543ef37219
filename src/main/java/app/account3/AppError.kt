/*
 * A sealed set of two reportable errors: one wraps a raw message, the other carries an internal
 * code, a user message, a user code and an exception id. Each exposes the same text through
 * message and toString. Each compares and hashes by value over all its constructor fields.
 */
package app.account3

import app.parc.request.ReportableError

sealed class AppError : ReportableError {

    class MessageError constructor(
        private val rawMessage: String
    ) : AppError() {

        override val message: String
            get() {
                // An empty raw message reads as "GenericError"; any other is returned unchanged.
                return rawMessage.ifEmpty {
                    "GenericError"
                }
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MessageError) return false

            if (rawMessage != other.rawMessage) return false

            return true
        }

        override fun hashCode(): Int {
            return rawMessage.hashCode()
        }

        override fun toString(): String {
            return rawMessage.ifEmpty {
                "GenericError"
            }
        }
    }

    class DetailedError constructor(
        internal val internalCode: String,
        private val userMessage: String,
        private val userCode: String,
        private val appExceptionId: String
    ) : AppError() {

        override val message: String
            get() {
                // A non-empty appExceptionId wins over userMessage. For example, appExceptionId ""
                // and userMessage "Try again" give "Try again".
                return appExceptionId.ifEmpty {
                    userMessage
                }
            }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DetailedError) return false

            if (internalCode != other.internalCode) return false
            if (userMessage != other.userMessage) return false
            if (userCode != other.userCode) return false
            if (appExceptionId != other.appExceptionId) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds the same four fields that equals compares with the multiply-by-31 pattern, so
            // equal errors hash alike.
            var result = internalCode.hashCode()
            result = 31 * result + userMessage.hashCode()
            result = 31 * result + userCode.hashCode()
            result = 31 * result + appExceptionId.hashCode()
            return result
        }

        override fun toString(): String {
            return appExceptionId.ifEmpty {
                userMessage
            }
        }
    }

}
