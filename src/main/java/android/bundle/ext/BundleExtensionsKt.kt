/*
 * Kotlin extensions on Bundle. The put...IfNotNull helpers store a value only when it is non-null,
 * so a null leaves any existing entry under that key in place. The two converters read a Bundle
 * back out, either as a JSONObject or as a map of its String entries.
 */
package android.bundle.ext

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject

fun Bundle.putBooleanIfNotNull(key: String, value: Boolean?) {
    if (value != null) {
        putBoolean(key, value)
    }
}

fun Bundle.putDoubleIfNotNull(key: String, value: Double?) {
    if (value != null) {
        putDouble(key, value)
    }
}

fun Bundle.putIntIfNotNull(key: String, value: Int?) {
    if (value != null) {
        putInt(key, value)
    }
}

fun Bundle.putLongIfNotNull(key: String, value: Long?) {
    if (value != null) {
        putLong(key, value)
    }
}

fun Bundle.putBundleIfNotNull(key: String, value: Bundle?) {
    if (value != null) {
        putBundle(key, value)
    }
}

fun Bundle.putIntegerArrayListIfNotNull(key: String, value: ArrayList<Int>?) {
    if (value != null) {
        putIntegerArrayList(key, value)
    }
}

fun Bundle.putStringIfNotNull(key: String, value: String?) {
    if (value != null) {
        putString(key, value)
    }
}

fun Bundle.putStringArrayListIfNotNull(key: String, value: ArrayList<String>?) {
    if (value != null) {
        putStringArrayList(key, value)
    }
}

/**
 * Builds the JSON object key by key. Nested Bundles convert recursively, Maps and Lists are
 * wrapped in JSONObject or JSONArray, and any other value is put as it is.
 */
fun Bundle.toJson(): JSONObject {
    val jsonObject = JSONObject()

    // skip keys whose value is null
    keySet().filter {
        get(it) != null
    }.forEach { key ->
        var jsonValue: Any? = get(key)
        if (jsonValue != null) {
            if (jsonValue is Bundle) {
                jsonValue = jsonValue.toJson()
            } else if (jsonValue is Map<*, *>) {
                jsonValue = JSONObject(jsonValue)
            } else if (jsonValue is List<*>) {
                jsonValue = JSONArray(jsonValue)
            } else if (jsonValue.javaClass.isArray) {
                // An array is converted by wrapping it in a one-entry map, because JSONObject's
                // map constructor turns array values into a JSONArray, and then reading it back
                // out under the same key.
                val dummyMap = HashMap<String, Any>().apply {
                    @Suppress("USELESS_CAST")
                    put("k", jsonValue as Any)
                }
                jsonValue = JSONObject(dummyMap).getJSONArray("k")
            }
        }
        jsonObject.put(key, jsonValue)
    }

    return jsonObject
}

/**
 * Copies only the entries readable as String. getString returns null for a key holding another
 * type, so such a key is left out, for example an Int stored under "n".
 */
fun Bundle.toStringMap(): MutableMap<String, String> {
    val map = HashMap<String, String>()
    keySet().forEach { key ->
        getString(key)?.let { map[key] = it }
    }
    return map
}
