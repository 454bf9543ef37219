/*
 * Exposes the core services' application list and launches a chosen application, using the calling
 * app's package name as a cross-app referrer.
 */
package app.ui

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalrera.android.services.core.sfr.api.data.Application
import app.core.services.CoreServices
import app.model.Referrer
import app.parc.request.launchApp

open class ApplicationViewModel() : ViewModel() {

    /**
     * A getter, so each read fetches the repository again and builds a new LiveData.
     */
    open val applications: LiveData<List<Application>>
        get() = CoreServices.requireInstance().getApplicationRepository().getApplications().map { input -> input }


    fun launchApplication(activity: Activity?, applicationData: Application) {
        // A null activity launches nothing and raises no error.
        activity?.let {
            launchApp(
                activity,
                CoreServices.requireInstance().getEventRepository(),
                Referrer.CrossAppReferrer(it.packageName, null),
                applicationData.packageName,
                null)
        }
    }

    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ApplicationViewModel::class.java)
    }
}
