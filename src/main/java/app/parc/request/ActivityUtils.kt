package app.parc.request

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Resulting Activity or null if no Activity can be matched to given context
 */
public val Context.activity: Activity?
    get() = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.activity
        else -> null
    }
