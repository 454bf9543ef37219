/*
 * Lists the referrer kinds. Each value string is what Referrer writes into and matches from
 * bundles, and the matching Gson serialized name makes JSON use the same string.
 */
package app.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class ReferrerType(val value: String) {

 @com.google.gson.annotations.SerializedName("manual") MANUAL("manual"),
 @com.google.gson.annotations.SerializedName("push") PUSH("push"),
 @com.google.gson.annotations.SerializedName("universal_link") UNIVERSAL_LINK("universal_link"),
 @com.google.gson.annotations.SerializedName("cross_app") CROSS_APP("cross_app"),
 @com.google.gson.annotations.SerializedName("widget") WIDGET("widget")
}
