/*
 * Pairs a Content with a nullable hasAccess flag, so access can be true, false or absent.
 */
package app.deeplink2

import com.dalrera.android.tv.gen8.model.Content

data class ContentWithAccess(
    val content: Content,
    val hasAccess: Boolean?
)
