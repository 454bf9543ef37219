/*
 * Gson-mapped error body with a code and message, read-only outside the class.
 */
package app.api.model

import com.google.gson.annotations.SerializedName

class ErrorResponse {
    @field:SerializedName("code")
    var code: String? = null
        private set

    @field:SerializedName("message")
    var message: String? = null
        private set
}
