/*
 * Shows a login help screen with five entries and a back link. It sends a screen-view event when
 * the view is created. The first entry asks the host, through `ForgotPasswordListener`, for help
 * with the account label from the application's restricted-mode provider, and records an analytics
 * action. The next four entries each expand or collapse a content group and switch the chevron on
 * the entry to match. The back link calls the host's `onBackPressed`. The host gets the click
 * events only if it implements `ForgotPasswordListener`, and the application object must be a
 * `Gen8Application`.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import app.extension.addStrikeThrough
import app.extension.fromHtmlOrEmpty
import app.extension.makeGone
import app.extension.makeVisible
import app.extension.setJustified
import app.glide.Drawables
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.activityhelper.AnalyticsTracker
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory

class LoginTroubleshootingFragment : Fragment() {

	companion object {

		private val LOG = LoggerFactory.getLogger(LoginTroubleshootingFragment::class.java)
	}

	private var listener: ForgotPasswordListener? = null

	private var forgotLoginView: TextView? = null
	private var landlineView: TextView? = null
	private var mobileView: TextView? = null
	private var terminatedView: TextView? = null
	private var resetPasswordView: TextView? = null
	private var troubleshootView: TextView? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// `as?` gives null when the host context does not implement the listener. In that case
		// every `listener?.` call below does nothing, so the help and back taps have no effect.
		listener = context as? ForgotPasswordListener
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(LayoutResources.login_troubleshooting_fragment, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()

		// Removes the click lambdas, which capture the fragment, the listener field and the group
		// views, once the view hierarchy is gone. The fields themselves are not cleared here; they
		// are set again in the next `onViewCreated`.
		forgotLoginView?.setOnClickListener(null)
		landlineView?.setOnClickListener(null)
		mobileView?.setOnClickListener(null)
		terminatedView?.setOnClickListener(null)
		resetPasswordView?.setOnClickListener(null)
		troubleshootView?.setOnClickListener(null)
	}

	override fun onDetach() {
		super.onDetach()
		// Cleared so that no click can reach a host this fragment is no longer attached to.
		listener = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		AnalyticsTracker.trackScreen(getString(StringResources.login_troubleshooting_screen))

		// A plain `as` cast, so this throws if there is no activity or if its application is not a
		// `Gen8Application`. It is read once here and captured by the forgot-login click handler.
		val gen8UiConfig = (activity?.application as Gen8Application).restrictedModeProvider

		forgotLoginView = view.findViewById(Ids.troubleshooting_forgot_login)
		landlineView  = view.findViewById(Ids.troubleshooting_landline)
		mobileView = view.findViewById(Ids.troubleshooting_mobile)
		terminatedView = view.findViewById(Ids.troubleshooting_terminated)
		resetPasswordView = view.findViewById(Ids.troubleshooting_reset_password)
		troubleshootView  = view.findViewById(Ids.troubleshooting_back)

		view.findViewById<TextView>(Ids.troubleshooting_intro_text)?.setJustified()
		view.findViewById<TextView>(Ids.troubleshooting_forgot_login_text)?.setJustified()
		view.findViewById<TextView>(Ids.troubleshooting_landline_text)?.setJustified()
		view.findViewById<TextView>(Ids.troubleshooting_reset_password_text)?.setJustified()
		view.findViewById<TextView>(Ids.troubleshooting_terminated_text)?.setJustified()
		view.findViewById<TextView>(Ids.troubleshooting_terminated_details)?.setJustified()

		forgotLoginView?.addStrikeThrough()

		// Item 1 : forgot login
		forgotLoginView?.setOnClickListener {
			// When the provider gives no account label, the tap does nothing: no analytics event
			// is sent and the listener is not called.
			gen8UiConfig.getAccountLabel()?.let {
				AnalyticsTracker.trackAction(getString(StringResources.forgot_login_action), getString(StringResources.login_help_category))

				listener?.onHelpRequested(it)
			}
		}

		// Item 2 : landline
		// Expand / collapse content of panel
		val landlineItemCurrentGroup = view.findViewById<Group>(Ids.troubleshooting_landline_group)
		landlineView?.setOnClickListener {

			// The toggle keys on the group's current visibility. If the group is VISIBLE it is
			// hidden and the chevron points down. Any other state, including a missing group,
			// leads to showing it and an up chevron. The chevron goes in the end slot, and the
			// zeros clear the other three drawable slots. The three entries below follow the same
			// pattern.
			if (landlineItemCurrentGroup?.visibility == View.VISIBLE) {
				landlineItemCurrentGroup.makeGone()
				landlineView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_down, 0)
			}
			else {
				landlineItemCurrentGroup?.makeVisible()
				landlineView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_up, 0)
			}
		}

		// Item 3 : mobile
		// Expand / collapse content of panel
		val mobileItemCurrentGroup = view.findViewById<Group>(Ids.troubleshooting_mobile_group)
		mobileView?.setOnClickListener {
			if (mobileItemCurrentGroup?.visibility == View.VISIBLE) {
				mobileItemCurrentGroup.makeGone()
				mobileView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_down, 0)
			}
			else {
				mobileItemCurrentGroup?.makeVisible()
				mobileView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_up, 0)
			}
		}

		// Item 4 : terminated
		// Expand / collapse content of panel
		val terminatedItemCurrentGroup = view.findViewById<Group>(Ids.troubleshooting_terminated_group)
		terminatedView?.setOnClickListener {

			if (terminatedItemCurrentGroup?.visibility == View.VISIBLE) {
				terminatedItemCurrentGroup.makeGone()
				terminatedView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_down, 0)
			}
			else {
				terminatedItemCurrentGroup?.makeVisible()
				terminatedView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_up, 0)
			}
		}

		// Item 5 : reset password
		// Expand / collapse content of panel
		val resetPasswordItemCurrentGroup = view.findViewById<Group>(Ids.troubleshooting_reset_password_group)
		resetPasswordView?.setOnClickListener {
			if (resetPasswordItemCurrentGroup?.visibility == View.VISIBLE) {
				resetPasswordItemCurrentGroup.makeGone()
				resetPasswordView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_down, 0)
			}
			else {
				resetPasswordItemCurrentGroup?.makeVisible()
				resetPasswordView?.setCompoundDrawablesWithIntrinsicBounds(0,0, Drawables.ic_chevron_up, 0)
			}
		}

		// The back label comes from an HTML string resource, so it can carry markup such as
		// emphasis or a link-style look.
		troubleshootView?.text = getString(StringResources.login_troubleshooting_back).fromHtmlOrEmpty()
		troubleshootView?.setOnClickListener {
			listener?.onBackPressed()
		}
	}
}
