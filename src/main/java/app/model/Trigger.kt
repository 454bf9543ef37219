/*
 * Holds a trigger type code with an optional source and URL. fromBundle reads these from fixed
 * bundle keys through TriggerBuilder. Referrer.fromTrigger turns a trigger into a referrer.
 */
package app.model

import android.os.Bundle
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
class Trigger @RestrictTo(RestrictTo.Scope.LIBRARY) constructor(
 val type: Int,
 val source: String?,
 val url: String?
) {

 class TriggerBuilder(private val type: Int) {

  private var source: String? = null

  private var url: String? = null

  fun setSource(source: String?): TriggerBuilder {
   this.source = source
   return this
  }

  fun setUrl(url: String?): TriggerBuilder {
   this.url = url
   return this
  }

  fun build(): Trigger {
   return Trigger(type, source, url)
  }
 }

 companion object {

  private val log: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(Trigger::class.java)

  fun fromBundle(bundle: Bundle?): Trigger? {
   // A missing type defaults to -1. Zero or a negative type returns null, so only a positive type
   // produces a Trigger.
   return bundle?.getInt("t_bki_tt", -1)?.takeIf { it > 0 }?.let {
    TriggerBuilder(it)
     .setSource(bundle.getString("t_bks_ts"))
     .setUrl(bundle.getString("t_bks_tu"))
     .build()
   }
  }

 }

 override fun toString(): String {
  return ""
 }

}
