/*
 * Serves FAQ entries from a one-day preference cache, falling back to the web service and then to
 * configured defaults. getFaqEntries reads the stored timestamp, version and JSON, and skips the
 * network only when all three are fresh and matching. A successful fetch with non-empty entries
 * overwrites the cache. refreshFaq clears the preference group, so the next read fetches again.
 */
package faq.dataservice

import android.content.Context
import app.faq.FaqRepository
import app.faq.ServiceFactory
import app.faq2.FaqWsProvider
import app.faq3.FaqResponseIxreVo
import app.model.Outcome
import app.settings.AppInfo
import config.SingletonProvider
import com.dalrera.android.tv.faq.model.FaqEntry
import com.google.gson.Gson
import org.slf4j.LoggerFactory

class FaqDataServiceImpl(
    private  val context: Context,
    private val config: FaqDataServiceConfig,
    callback: ServiceFactory
) : FaqRepository {

    private val dataSource = FaqWsProvider(config, callback, AppInfo.readBaseUrl(context) + "faq/")

    companion object {
        private val LOG = LoggerFactory.getLogger(FaqDataServiceImpl::class.java)
        // one day
        private const val EXPIRED_TIME_MILLIS = 86400000L
        private const val PREFERENCE_NAME = "faq_v2"
        private const val PREFERENCE_KEY_DATA = "faq_json"
        private const val PREFERENCE_KEY_DATE_UPDATE = "date_update"
        private const val PREFERENCE_KEY_VERSION = "version"
    }

    /**
     * Returns null when nothing is stored or parsing throws, so a corrupt cache acts like an empty
     * one.
     */
    private fun getCachedFaq(): List<FaqEntry>? {
        try {
            return SingletonProvider.getService(context).getPlainString(PREFERENCE_NAME, PREFERENCE_KEY_DATA, null)?.let {
                val gson = Gson()
                val data = gson.fromJson(it, FaqResponseIxreVo::class.java)
                data.toFaqEntries(config.supportedStaticKeys)
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Stores the raw response, so static keys are filtered again on each read with the current
     * config; timestamp and version are written with it because getFaqEntries checks all three.
     */
    private fun cacheFaq(response: FaqResponseIxreVo) {
        val gson = Gson()
        SingletonProvider.getService(context).putString(PREFERENCE_NAME, PREFERENCE_KEY_DATA, gson.toJson(response))
        SingletonProvider.getService(context).putLong(PREFERENCE_NAME, PREFERENCE_KEY_DATE_UPDATE, System.currentTimeMillis())
        SingletonProvider.getService(context).putString(PREFERENCE_NAME, PREFERENCE_KEY_VERSION, config.version)
    }

    override suspend fun refreshFaq() {
        // drops the cached faq so the next read fetches it again
        SingletonProvider.getService(context).clearAll(PREFERENCE_NAME, true)
    }

    override suspend fun getFaqEntry(key:String?): FaqEntry? {
        val entries = getFaqEntries()
        // Only detail entries can match; header and static entries are never returned.
        return entries.find { it is FaqEntry.FaqDetailsEntry && it.key == key }
    }

    override suspend fun getFaqEntries(): List<FaqEntry> {
        // A missing timestamp reads as 0, so the cache counts as expired. For example, data stored
        // 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000 and triggers a fetch.
        val dateUpdate = SingletonProvider.getService(context).getLong(PREFERENCE_NAME, PREFERENCE_KEY_DATE_UPDATE, 0)
        val version = SingletonProvider.getService(context).getPlainString(PREFERENCE_NAME, PREFERENCE_KEY_VERSION, null)
        val faq = getCachedFaq()

        if (System.currentTimeMillis() - dateUpdate < EXPIRED_TIME_MILLIS
            && version == config.version && faq != null) {
            // cache isn't expired and same version => return faq from cache
            return faq
        }

        // An expired or outdated cache is still preferred over the defaults if the fetch fails.
        var result = faq ?: config.defaultEntries
        when(val outcome = dataSource.getFaq()) {
            is Outcome.Success<FaqResponseIxreVo> -> {
                // An empty response leaves the previous cache untouched.
                if (!outcome.value.entries.isNullOrEmpty()) {
                    cacheFaq(outcome.value)
                    result = outcome.value.toFaqEntries(config.supportedStaticKeys)
                }
            }
            is Outcome.Failure -> {
                // nothing to do, return the cached or default entries
            }
        }
        return result
    }
}
