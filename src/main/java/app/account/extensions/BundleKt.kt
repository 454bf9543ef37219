/*
 * Reads Parcelable and Serializable values from a Bundle on every API level. From Android 13
 * (TIRAMISU) the getters that take a Class and check the type are used. Older versions call the
 * deprecated untyped getters and then cast.
 */
package app.account.extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
inline fun <T> Bundle.getParcelableArrayListCompat(key: String, clazz: Class<T>): List<T>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayList(key, clazz)
} else {
    @Suppress("DEPRECATION")
    getParcelableArrayList<Parcelable>(key) as List<T>?
}

@Suppress("UNCHECKED_CAST")
inline fun <T> Bundle.getParcelableCompat(key: String, clazz: Class<T>): T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelable(key, clazz)
} else {
    @Suppress("DEPRECATION")
    getParcelable<Parcelable>(key) as T?
}

inline fun <reified T : Serializable> Bundle.getSerializableCompat(
    key: String, clazz: Class<T>
): T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializable(key, clazz)
} else {
    // The safe cast on the reified type gives null when the key is missing or holds another type.
    @Suppress("DEPRECATION") (getSerializable(key) as? T)
}
