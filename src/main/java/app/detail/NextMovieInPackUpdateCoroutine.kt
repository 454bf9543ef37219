/*
 * Holds a LiveData and a ready outcome; invoking the object writes that outcome, and because
 * setValue needs the main thread, it must be called there.
 */
package app.detail

import androidx.lifecycle.MutableLiveData
import app.model.ApiResult
import app.model.Outcome
import app.model2.AppError
import com.dalrera.android.tv.gen8.model.ContentDetails

internal class NextMovieInPackUpdateCoroutine(
    private val data: MutableLiveData<Outcome<ContentDetails, ApiResult<AppError>>>,
    private val outcome: Outcome<ContentDetails, ApiResult<AppError>>
) {

    suspend operator fun invoke() {
        data.value = outcome
    }
}
