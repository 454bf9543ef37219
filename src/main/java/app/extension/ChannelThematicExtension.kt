/*
 * Tells whether a channel thematic is the favorites one or the recently watched one by comparing
 * its name with the matching localized string.
 */
package app.extension

import android.content.Context
import android.text.TextUtils
import app.glide.StringResources
import com.dalrera.android.tv.live.model.ChannelThematic

fun ChannelThematic.isFavoritesThematic(context: Context): Boolean {
    return TextUtils.equals(this.name, context.getString(StringResources.FAVORITES))
}

fun ChannelThematic.isRecentlyWatchedThematic(context: Context): Boolean {
    return TextUtils.equals(this.name, context.getString(StringResources.RECENTLY_WATCHED))
}
