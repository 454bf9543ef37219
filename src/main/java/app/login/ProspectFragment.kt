/*
 * Base fragment for the prospect screens. On attach it casts the host to ProspectListener,
 * throwing ClassCastException if the host does not implement it. Subclasses can read that listener
 * but not replace it. Each view creation logs a screen view, and the listener is cleared on detach
 * before super runs.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
abstract class ProspectFragment : Fragment() {
    protected var listener: ProspectListener? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as ProspectListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.trackScreen(getString(StringResources.gen8_event_view_prospect))
    }

    override fun onDetach() {
        listener = null

        super.onDetach()
    }

    companion object Factory {
        private val LOG = LoggerFactory.getLogger(ProspectFragment::class.java)
    }
}
