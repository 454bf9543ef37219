/*
 * Suspending FAQ source with a refresh call plus lookups by nullable key or all.
 */
package app.faq

import com.dalrera.android.tv.faq.model.FaqEntry

interface FaqRepository {
    suspend fun refreshFaq()

    suspend fun getFaqEntry(key: String?): FaqEntry?

    suspend fun getFaqEntries(): List<FaqEntry>
}
