/*
 * Gives the line picker an activity-scoped view model that saves the chosen default line through
 * the service-access data service held by the application's session manager.
 */
package app.tvi.dialog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.ServiceAccessDataService
import com.dalrera.android.tv.authent.model.AccountLine
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SelectLineDialogViewModel(private val gen8ServiceAccessDataService: ServiceAccessDataService) : ViewModel() {

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(SelectLineDialogViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException if the creation extras carry no
                // Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])

                // Fails with ClassCastException if the application is not a Gen8Application.
                val repository = (application as Gen8Application).sessionManager.serviceAccessDataService
                return SelectLineDialogViewModel(repository) as T
            }
        }
    }

    fun setTviDefaultAccountLine(context: Context, accountLine: AccountLine) {
        // Runs on the IO dispatcher without waiting or returning a result, so the caller dismisses
        // immediately. Any failure is not handled here.
        viewModelScope.launch(Dispatchers.IO) {
            gen8ServiceAccessDataService.setTviDefaultAccountLine(context, accountLine)
        }
    }
}
