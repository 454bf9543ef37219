/*
 * Models the outcomes of a live-session call as a sealed hierarchy, so a when over it can list
 * every case; each case overrides toString with a short label.
 */
package app.model.livesession

sealed class LiveSessionResult {

    /**
     * Unlike the error body, devices here cannot be null.
     */
    data class LiveSessionDevicesResult(
            val returnCode: String?,
            val ttlChannelScds: Int?,
            val waitingDelayScds: Int?,
            val errorCode: String?,
            val errorMsg: String?,
            val devices: List<LiveSessionDeviceIxreVo>
    ) : LiveSessionResult() {

        /**
         * String concatenation writes a null field as the text null; a null errorCode after
         * returnCode X gives X:null.
         */
        override fun toString() = returnCode + ":" + errorCode
    }

    object BadAscIdResult : LiveSessionResult() {
        override fun toString(): String = "bad_asc_id"
    }

    object BadTokenResult : LiveSessionResult() {
        override fun toString(): String = "bad_token"
    }

    data class MessageError(val message: String? = null) : LiveSessionResult() {
        /**
         * A null or empty message falls back to GenericError, so MessageError("") prints
         * GenericError.
         */
        override fun toString() = if (!message.isNullOrEmpty()) message else "GenericError"
    }
}
