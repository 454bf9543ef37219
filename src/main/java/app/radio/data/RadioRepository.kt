/*
 * Suspending calls fetch, read and reset radios and stamp listen times; LiveData observes the
 * radio list.
 */
package app.radio.data

import androidx.lifecycle.LiveData
import com.dalrera.android.tv.radio.model.Radio

interface RadioRepository {

    suspend fun fetchRadios(): List<Radio>

    suspend fun getRadios(): List<Radio>

    fun observeRadios(): LiveData<List<Radio>>

    suspend fun updateLastListenTimestamp(radioId: String)

    suspend fun reset()
}
