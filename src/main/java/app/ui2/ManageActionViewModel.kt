/*
 * Gives screens one view model for content lookups, service access, restricted-mode reporting and
 * account-line selection. Its three collaborators come from the application's session manager
 * through the companion factory. Each lookup returns a new LiveData whose block calls the
 * collaborator once and emits that single result. The other two methods forward straight to their
 * service and return nothing.
 */
package app.ui2

import android.content.Context
import androidx.annotation.UiThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.ServiceAccessDataService
import app.analytics.ErrorManager
import app.model2.GroupType
import app.repository2.ContentRepository
import app.ui.state.LineStatus
import com.dalrera.android.tv.authent.model.AccountLine
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory
import zalrarix.RestrictedModeFailure

class ManageActionViewModel(
    private val gen8ContentDataService: ContentRepository,
    private val gen8ServiceAccessDataService: ServiceAccessDataService,
    private val errorProvider: ErrorManager
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(ManageActionViewModel::class.java)
        /**
         * The factory reads the application from the creation extras. checkNotNull throws
         * IllegalStateException when that key is absent, and the cast throws when the application
         * is not a Gen8Application.
         */
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Always returns a ManageActionViewModel whatever modelClass asks for, so requesting
            // another class fails later at the caller.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return (application as Gen8Application).sessionManager.run {
                    ManageActionViewModel(contentRepository, serviceAccessDataService, errorManager)
                } as T
            }
        }

        fun getFactory() = FACTORY
    }

    /**
     * Each call builds a separate LiveData whose block runs once it has an active observer, so
     * keep and observe the returned instance.
     */
    @UiThread
    fun addFavorite(
        contentId: String,
        groupId: String?,
        universe: GroupType
    ) = liveData { emit(gen8ContentDataService.getContentTrailers(contentId, groupId, universe)) }

    @UiThread
    fun deleteFavorite(
        contentId: String,
        groupId: String?,
        universe: GroupType
    ) = liveData { emit(gen8ContentDataService.getContentDetailsByGroup(contentId, groupId, universe)) }

    @UiThread
    fun getTviServiceAccess(context: Context) =
        liveData { emit(gen8ServiceAccessDataService.getTviServiceAccess(context)) }

    @UiThread
    fun updateRestrictedMode(restrictedMode: LineStatus) {
        errorProvider.addError(RestrictedModeFailure(restrictedMode))
    }

    @UiThread
    fun selectAccountLine(context: Context, accountLine: AccountLine) {
        gen8ServiceAccessDataService.setTviDefaultAccountLine(context, accountLine)
    }
}
