/*
 * Holds the settings the FAQ service uses: the version that validates the cache, the static keys
 * accepted, and fallback entries.
 */
package faq.dataservice

import com.dalrera.android.tv.faq.model.FaqEntry

data class FaqDataServiceConfig(
    val packageName: String,
    val version: String,
    val consumer: Platform,
    val supportedStaticKeys: List<String>,
    val defaultEntries: List<FaqEntry>
) {
    enum class Platform(val value:String) {
        MOBILE("mobile"),
        TV("tv")
    }
}
