/*
 * Closed set of error cases that callers can match exhaustively with when. Object cases are
 * singletons, and data-class cases carry text. Each case overrides toString to give a short label.
 * Only UserMessageError and MessageError build that label from their fields, falling back when a
 * field is empty.
 */
package app.parc.error

sealed class TviError {

    data class NotEligibleAroError(val message: String) : TviError() {
        override fun toString(): String = "NotEligibleAroError"
    }

    object EmptyCatalogError : TviError() {
        override fun toString(): String = "EmptyCatalogError"
    }

    object NoEligibleOptionForChannelError: TviError() {
        override fun toString(): String = "NoEligibleOptionForChannelError"
    }

    object NoEligibleOptionForSiCodeError: TviError() {
        override fun toString(): String = "NoEligibleOptionForSiCodeError"
    }

    data class UserMessageError(
        val internalCode: String,
        val userMessage: String
    ): TviError(){
        /**
         * With internalCode "" and userMessage "Try later", this returns "Try later".
         */
        override fun toString(): String {
            return internalCode.ifEmpty { userMessage }
        }
    }

    data class MessageError(val message: String): TviError(){
        /**
         * An empty message gives "GenericError", while any non-empty message is returned as is.
         */
        override fun toString(): String {
            return message.ifEmpty { "GenericError" }
        }
    }

    object InvalidOtpCodeError: TviError() {
        override fun toString(): String = "InvalidOtpCodeError"
    }

}
