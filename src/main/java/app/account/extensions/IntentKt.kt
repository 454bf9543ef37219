/*
 * Mirrors the Bundle helpers for Intent extras. Android 13 and later pass the Class to the typed
 * getter, and older versions cast the result of the deprecated getter.
 */
package app.account.extensions

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
inline fun <T> Intent.getParcelableExtraCompat(key: String, clazz: Class<T>): T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableExtra(key, clazz)
} else {
    // T is erased, so this cast is unchecked and a mismatched extra is not caught here.
    @Suppress("DEPRECATION")
    getParcelableExtra<Parcelable>(key) as T?
}

inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(
    key: String, clazz: Class<T>
): T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializableExtra(key, clazz)
} else {
    @Suppress("DEPRECATION") (getSerializableExtra(key) as? T)
}
