package app.api.model

import com.google.gson.annotations.SerializedName as ApiName

/**
 * Setters are private, so values arrive only through the annotated fields.
 */
class ErrorResponse {
    @field:ApiName("code")
    var code: String? = null
        private set

    @field:ApiName("message")
    var message: String? = null
        private set
}
