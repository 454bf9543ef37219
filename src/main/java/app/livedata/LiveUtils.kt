package app.livedata

import androidx.lifecycle.MutableLiveData
import org.slf4j.Logger as a_2
import org.slf4j.LoggerFactory

private val logger: a_2 = LoggerFactory.getLogger("LiveUtils")

/**
 * Null is always posted even when unchanged; postValue delivers asynchronously, so getValue may
 * lag.
 */
fun <T> MutableLiveData<T>.setIfChanged(value: T) {
    if (getValue() != value || value == null) {
        postValue(value)
    }
}
