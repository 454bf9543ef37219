/*
 * Describes where an app launch came from as a type plus an optional source and detail string. It
 * can be serialized with Gson, or packed into a Bundle that travels inside an Intent extra under
 * one fixed key. attachTo and toBundle write that extra, fromIntent reads it back, and removeFrom
 * deletes it. fromTrigger builds a referrer from a Trigger.
 */
package app.model

import android.content.Intent
import android.os.Bundle
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
sealed class Referrer {

 @com.google.gson.annotations.Expose
 @com.google.gson.annotations.SerializedName("type")
 private val type: ReferrerType

 @com.google.gson.annotations.Expose
 @com.google.gson.annotations.SerializedName("source")
 private val source: String?

 @com.google.gson.annotations.Expose
 @com.google.gson.annotations.SerializedName("detail")
 private val detail: String?

 private constructor(type: ReferrerType, source: String?, detail: String?) {
  this.type = type
  this.source = source
  this.detail = detail
 }

 /**
  * fromIntent reads these same three keys, so a key renamed here must also be renamed there. The
  * type is stored as its string value, not the enum name.
  */
 fun toBundle(): Bundle {
  return Bundle().apply {
   putString("r_bki_rt", type.value)
   putString("r_bks_rs", source)
   putString("r_bks_rd", detail)
  }
 }

 /**
  * Each subclass fixes the type and maps its two properties onto source and detail. For example,
  * PushReferrer stores serviceName as source and pushId as detail.
  */
 data class ManualReferrer(private val source: String?, private val detail: String?) : Referrer(
  ReferrerType.MANUAL,
  source,
  detail
 )

 data class PushReferrer(private val serviceName: String?, private val pushId: String?) : Referrer(
  ReferrerType.PUSH,
  serviceName,
  pushId
 )

 data class UniversalLinkReferrer(private val source: String?, private val fullUrl: String?) :
  Referrer(ReferrerType.UNIVERSAL_LINK, source, fullUrl)

 data class CrossAppReferrer(private val sourcePackageName: String, private val deeplink: String?) :
  Referrer(ReferrerType.CROSS_APP, sourcePackageName, deeplink)

 data class WidgetReferrer(private val widgetId: String, private val deeplink: String?) :
  Referrer(ReferrerType.WIDGET, widgetId, deeplink)

 companion object {

  private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(Referrer::class.java)

  /**
   * Only trigger type 7 gives a referrer, and a null trigger source becomes an empty string. Every
   * other type returns null.
   */
  fun fromTrigger(trigger: Trigger): Referrer? {
   return when (trigger.type) {
    7 -> CrossAppReferrer(trigger.source.orEmpty(), trigger.url)
    else -> null
   }
  }

  fun fromIntent(intent: Intent?): Referrer? {
   // A null intent, a missing nested bundle, or an absent or empty type string returns null. So
   // does a type string that matches no ReferrerType value.
   intent?.getBundleExtra("r_bkb_r")?.let { bundle ->
    val type = bundle.getString("r_bki_rt", null)?.ifEmpty { null } ?: return null
    val source = bundle.getString("r_bks_rs", null)
    val detail = bundle.getString("r_bks_rd", null)
    try {
     return when (type) {
      ReferrerType.MANUAL.value -> ManualReferrer(source, detail)
      ReferrerType.PUSH.value -> PushReferrer(source, detail)
      ReferrerType.UNIVERSAL_LINK.value -> UniversalLinkReferrer(source, detail)
      ReferrerType.CROSS_APP.value -> CrossAppReferrer(source, detail)
      ReferrerType.WIDGET.value -> WidgetReferrer(source, detail)
      else -> null
     }
    } catch (ex: Exception) {
    }
   }
   return null
  }

  fun attachTo(intent: Intent, referrer: Referrer?) {
   // A null referrer leaves the intent unchanged.
   referrer?.let { intent.putExtra("r_bkb_r", it.toBundle()) }
  }

  fun removeFrom(intent: Intent) {
   intent.removeExtra("r_bkb_r")
  }
 }
}
