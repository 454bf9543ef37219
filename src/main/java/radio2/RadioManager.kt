package radio2

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.radio.data.RadioRepository
import com.dalrera.android.tv.radio.model.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class RadioManager(
    private val radioDataService: RadioRepository
) {

    /**
     * Replaced as a whole by the observer below. It stays empty until the first emission, so
     * lookups made before then find nothing.
     */
    private var radios: List<Radio> = ArrayList()

    init {
        // observeForever has to be called from the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // Each emission overwrites the cache with a copy sorted by ascending position. The
            // source list is left unchanged.
            radioDataService.observeRadios().observeForever { loadedRadio ->
                radios = loadedRadio.sortedWith(RadioPositionComparator())
            }
        }
    }
    /**
     * Fetches the radios from the data service, unsorted
     */
    suspend fun loadRadios(): List<Radio> {
        // Radios come back in the order the data service returns them.
        return radioDataService.fetchRadios()
    }

    /**
     * Observes the radios, sorted by position
     */
    fun getRadiosLiveData(): LiveData<List<Radio>> = radioDataService.observeRadios().map {
        return@map sortByPosition(it)
    }

    /**
     * Gets the radios from the data service, sorted by position
     */
    suspend fun getRadios(): List<Radio> {
        // The sort is stable, so radios with equal positions keep the data service's order.
        return radioDataService.getRadios().sortedWith(RadioPositionOrder())
    }

    /**
     * Updates the last listening timestamp of the given radio
     */
    fun updateRadioLastListeningTimestamp(radioId: String) {
        // Runs without waiting for the update. The call returns before the timestamp is written.
        CoroutineScope(Dispatchers.IO).launch {
            radioDataService.updateLastListenTimestamp(radioId)
        }
    }

    private fun sortByPosition(radios: List<Radio>) = radios.sortedWith(RadioPositionSort())


    /**
     * Gets the radio object for the specified id, it is supposed that the list of radio is already fetched
     *
     */
    fun getRadioById(radioId: String): Radio? {
        // Reads only the observer-filled cache and returns null when no id matches.
        return radios.firstOrNull { it.id == radioId }
    }

    /**
     * Gets the first radio that has a last listening timestamp
     */
    suspend fun getLastListenedRadio(): Radio? {
        // Fetches fresh data instead of using the cache. A timestamp of 0 counts as never
        // listened.
        val radios = radioDataService.fetchRadios()
        val listenedRadio = radios
            .find { radio -> radio.lastListenTimestamp != 0L }
        return listenedRadio
    }


    private class RadioPositionSort : Comparator<Radio> {
        override fun compare(o1: Radio, o2: Radio): Int {
            return compareValues(o1.position, o2.position)
        }
    }

    private class RadioPositionOrder : Comparator<Radio> {
        override fun compare(o1: Radio, o2: Radio): Int {
            return compareValues(o1.position, o2.position)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RadioManager::class.java)
    }

    private class RadioPositionComparator : Comparator<Radio> {
        override fun compare(left: Radio, right: Radio): Int {
            return compareValues(left.position, right.position)
        }
    }
}
