/*
 * Groups a spot's contents with an optional title, source and layout; only expirationDate is
 * mutable.
 */
package app.model2

import com.dalrera.android.tv.gen8.model.Content

data class SpotContents(
    val id: String,
    val title: String?,
    val source: String?,
    val layout: RailLayout?,
    val contents: List<Content>,
    var expirationDate: Long? = null,
)
