/*
 * Names four image heights and maps each one to a string resource read through the given Context.
 */
package app.deeplink2

import android.content.Context
import app.glide.StringResources

enum class ImageHeight {
    TINY,
    SMALL,
    TALL,
    EXTRA_TALL;

    /**
     * Reads the string resource tied to this entry from the Context's resources; the when is
     * exhaustive, so a new entry will not compile until it gets a branch.
     */
    fun getLabel(context: Context): String {
        return when (this) {
            TINY -> context.resources.getString(StringResources.resizedImageTinyHeight)
            SMALL -> context.resources.getString(StringResources.resizedImageSmallHeight)
            TALL -> context.resources.getString(StringResources.resizedImageTallHeight)
            EXTRA_TALL -> context.resources.getString(StringResources.resizedImageExtraTallHeight)
        }
    }
}
