/*
 * Shows the login help layout, logs a screen view, and wires two links to the host's
 * ForgotPasswordListener. The listener is taken from the host in onAttach and cleared in onDetach,
 * so clicks reach it only between those calls. The first link records a forgot-login event, then
 * sends the account label. The second sends the default account type. Either link does nothing
 * when the provider returns null for its value.
 */
package ui.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.activityhelper.AnalyticsTracker
import app.features.RestrictedModeProvider
import app.login.ForgotPasswordListener
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.normeren.R
import org.slf4j.LoggerFactory

class LoginHelpFragment2 : Fragment() {

    companion object {
        private val LOG = LoggerFactory.getLogger(LoginHelpFragment2::class.java)

        private fun openForgotLogin(uiConfig: RestrictedModeProvider, fragment: LoginHelpFragment2, v: View) {
            // The analytics event and the listener call both run only when an account label
            // exists.
            uiConfig.getAccountLabel()?.also {
                AnalyticsTracker.trackUserAction(
                    fragment.getString(R.string.gen8_event_user_action_forgot_login),
                    fragment.getString(R.string.gen8_event_forgot_login_from_login_help),
                )
                fragment.listener?.onHelpRequested(it)
            }
        }

        private fun openHelpLink(uiConfig: RestrictedModeProvider, fragment: LoginHelpFragment2, v: View) {
            uiConfig.getDefaultAccountType()?.also { fragment.listener?.onHelpRequested(it) }
        }
    }
    private var listener: ForgotPasswordListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.normeren_login_help_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener
        listener = (context as? ForgotPasswordListener)!!
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops the fragment holding a detached host, and later clicks see
        // null and are ignored.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.trackScreen(getString(R.string.gen8_event_view_login_help))

        // The cast requires the activity's application to be a Gen8Application. The provider is
        // fetched once per view creation and captured by both click handlers.
        val app = activity?.application as Gen8Application
        val uiConfig = app.getRestrictedModeProvider()

        // The !! throws if the inflated layout lacks this link.
        view.findViewById<TextView>(R.id.help_fragment_link2)!!.setOnClickListener {
            openForgotLogin(uiConfig, this, it)
        }

        view.findViewById<TextView>(R.id.help_fragment_link3)!!.setOnClickListener {
            openHelpLink(uiConfig, this, it)
        }
    }
}
