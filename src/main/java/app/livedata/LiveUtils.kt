package app.livedata

import androidx.lifecycle.MutableLiveData
import vn.a_2
import vn.b_2

private val logger: a_2 = b_2.j("LiveUtils")

/**
 * Null is always posted even when unchanged; postValue delivers asynchronously, so getValue may
 * lag.
 */
fun <T> MutableLiveData<T>.setIfChanged(value: T) {
    if (getValue() != value || value == null) {
        postValue(value)
    }
}
