/*
 * Turns the web service's nullable FAQ response objects into FaqEntry models and drops any entry
 * or detail that lacks a required field. toFaqEntries passes each raw entry to toFaqEntry, which
 * picks the entry kind by the first matching rule. Detail entries pass their raw details to
 * toFaqDetails in the same way, and incomplete items become null and are filtered out.
 */
package faq.dataservice

import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsButton
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsDescription
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsTitle
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqDetailsEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqHeaderEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqStaticEntry
import app.faq3.FaqDetailsIxreVo
import app.faq3.FaqEntryIxreVo
import app.faq3.FaqResponseIxreVo
import org.slf4j.LoggerFactory

private val LOG = LoggerFactory.getLogger("FaqConverters")

fun FaqResponseIxreVo.toFaqEntries(supportedStaticKey: List<String>): List<FaqEntry> {
    // A null entries list gives an empty list.
    return entries?.mapNotNull { it.toFaqEntry(supportedStaticKey) } ?: listOf()
}

private fun FaqEntryIxreVo.toFaqEntry(supportedStaticKey: List<String>): FaqEntry? {
    // Order matters: a non-empty header beats every other field. A static key only counts if
    // supportedStaticKey lists it; otherwise the entry needs key and details to become a detail
    // entry.
    return when {
        !header.isNullOrEmpty() -> FaqHeaderEntry(header!!)
        entry.isNullOrEmpty() -> null
        !staticKey.isNullOrEmpty() && supportedStaticKey.contains(staticKey) -> FaqStaticEntry(entry!!, staticKey!!)
        key.isNullOrEmpty() -> null
        details == null -> null
        else -> FaqDetailsEntry(entry!!, key!!
            ,details!!.mapNotNull { it.toFaqDetails() }
        )
    }
}

private fun FaqDetailsIxreVo.toFaqDetails(): FaqDetails? {
    if (value.isNullOrEmpty()) {
        return null
    }
    return when {
        // Types match case-insensitively, so "TITLE" also gives a title; unknown types are
        // dropped.
        type.equals("title", ignoreCase = true) -> FaqDetailsTitle(value)
        type.equals("description", ignoreCase = true) -> FaqDetailsDescription(value)
        type.equals("button", ignoreCase = true) -> if (url.isNullOrEmpty()) null else FaqDetailsButton(value, url!!)
        else -> null
    }

}
