package app.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
enum class ReferrerType(val value: String) {

 /**
  * Values are stored in intents and matched in fromIntent, so renaming one breaks parsing.
  */
 @nc.c("manual") MANUAL("manual"),
 @nc.c("push") PUSH("push"),
 @nc.c("universal_link") UNIVERSAL_LINK("universal_link"),
 @nc.c("cross_app") CROSS_APP("cross_app"),
 @nc.c("widget") WIDGET("widget")
}
