/*
 * Posts a value to MutableLiveData only when it differs from the current value or is null.
 */
package app.livedata

import androidx.lifecycle.MutableLiveData
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val logger: Logger = LoggerFactory.getLogger("LiveUtils")

fun <T> MutableLiveData<T>.setIfChanged(value: T) {
    if (getValue() != value || value == null) {
        postValue(value)
    }
}
