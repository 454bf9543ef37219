/*
 * Keeps a queue of non-silent error results and exposes its head through LiveData, treating
 * connection errors as blocking. Every mutation ends in update, which picks the first queued error
 * as current, prunes other blocking errors when that head is blocking, and republishes the current
 * error and the first blocking one. Publishing skips unchanged values and uses setValue on the
 * main thread, postValue elsewhere.
 */
package app.analytics

import android.annotation.SuppressLint
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.result.DataResult
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

class ErrorManager {
    companion object {
        private val logger = LoggerFactory.getLogger(ErrorManager::class.java)
    }

    /**
     * Copy-on-write, so iteration on one thread works on a snapshot while entries are added or
     * removed on another.
     */
    private val errors: MutableList<DataResult<Any>> = CopyOnWriteArrayList()

    private var currentError: DataResult<Any>? = null

    private val errorLiveData = MutableLiveData<DataResult<Any>>()

    private val blockingErrorLiveData = MutableLiveData<DataResult<Any>>()

    private fun isBlocking(newError: DataResult<Any>?): Boolean {
        return newError?.isConnectionError ?: false
    }

    private fun findFirstBlocking(): DataResult<Any>? {
        if(errors.size > 0) {
            for(entry in errors) {
                if(isBlocking(entry)) {
                    return entry
                }
            }
        }
        return null
    }

    @Synchronized
    private fun removeBlockingExcept(dataResult: DataResult<Any>?) {
        val list = mutableListOf<DataResult<Any>>()
        errors.forEach { entry ->
            if(dataResult == null || entry !== dataResult) {
                if(isBlocking(entry)) {
                    list.add(entry)
                }
            }
        }
        list.forEach { entry ->
            errors.remove(entry)
        }
    }

    @SuppressLint("WrongThread")
    @AnyThread
    private fun publishError(dataResult: DataResult<Any>?) {
        val old = errorLiveData.value
        // Example: old E1 and new null publishes null to clear observers; old null and new null
        // publishes nothing.
        if(old != null || dataResult != null) { // Not both null
            if (old == null || old != dataResult) { // Not equal
                if (Looper.getMainLooper() == Looper.myLooper()) errorLiveData.value = dataResult
                else errorLiveData.postValue(dataResult)
            }
        }
    }

    @SuppressLint("WrongThread")
    @AnyThread
    private fun publishBlockingError(dataResult: DataResult<Any>?) {
        val old = blockingErrorLiveData.value
        if(old != null || dataResult != null) { // Not both null
            if (old == null || old != dataResult) { // Not equal
                if(Looper.getMainLooper() == Looper.myLooper()) blockingErrorLiveData.value = dataResult
                else blockingErrorLiveData.postValue(dataResult)
            }
        }
    }

    @AnyThread
    @Synchronized
    private fun update() {
        currentError = null

        if (errors.size > 0) {
            currentError = errors[0]
        }

        // When the head is a connection error, later connection errors are dropped so only one
        // stays queued.
        if (isBlocking(currentError)) {
            removeBlockingExcept(currentError)
        }

        publishError(currentError)
        publishBlockingError(findFirstBlocking())
    }

    /**
     * Clears the queue before handing out the LiveData, so observers start from no current error
     * instead of queued ones.
     */
    fun getErrorLiveData(): LiveData<DataResult<Any>> {
        clearErrors()
        return errorLiveData
    }

    fun removeError(e: DataResult<Any>) {
        errors.remove(e)
        update()
    }

    fun addError(error: DataResult<Any>) {
        if (!error.isSilent) {
            errors.add(error)
            update()
        }
    }

    fun removeRecoverableErrors() {
        val list = mutableListOf<DataResult<Any>>()
        errors.forEach { error ->
            if(error.isMediaPlayerError) {
                list.add(error)
            }
        }
        list.forEach { error -> errors.remove(error) }
        update()
    }

    fun clearErrors() {
        val list = mutableListOf<DataResult<Any>>()
        errors.forEach { error ->
            list.add(error)
        }
        list.forEach { error -> errors.remove(error) }
        update()
    }
}
