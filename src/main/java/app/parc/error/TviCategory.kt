/*
 * Category value holding a label, subcategories, an optional picture URL and a nullable
 * adult-content flag.
 */
package app.parc.error

import com.dalrera.android.tv.tvi.model.TviSubCategory

data class TviCategory(val code: String, val label: String, val subCategories: List<TviSubCategory>, val adultContent: Boolean?, val picUrl: String?)
