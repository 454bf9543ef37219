/*
 * Collects a login, fetches the password-reset media available for it, shows them as radio
 * buttons, then requests a reset through the checked one and confirms success in a dialog. Both
 * submit paths, the button and the Done key, go through submitForm, which cleans the login and
 * calls requestMediaList. With no media loaded for that login, it fetches them (onMediaResult then
 * showMediaChoices); otherwise it resets (requestReset, onResetResult, showResetSuccess). The
 * fields login, mediaList and mediaLoaded carry state between the two submits, and the text
 * watcher clears mediaLoaded on any edit. Service results are observed against viewLifecycleOwner,
 * so they are delivered only while the view exists.
 */
package app.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import sdk.account.AccountSdk
import app.account.AccountErrorMessages
import app.activityhelper.AnalyticsTracker
import app.auth.error.ServiceCode
import app.dialog.ConfirmDialog
import app.extension.addStrikeThrough
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeInvisible
import app.extension.makeVisible
import app.extension.setJustified
import app.features.RestrictedModeProvider
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import auth.account.PasswordResetService
import com.dalrera.android.services.account.ui.view.LoginInstantAutoCompleteTextView
import com.dalrera.android.services.authent.model.ResetMedia
import com.google.android.material.textfield.TextInputLayout
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 0)
class ForgotPasswordFragment2 : Fragment() {
    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?. so events after detach
     * are dropped.
     */
    private var listener: ForgotPasswordListener? = null

    private var accountType: String? = null
    /**
     * Starts as the argument value; showMediaChoices replaces it with the login whose media are
     * shown, and requestMediaList compares against it to decide whether those media still apply.
     */
    private var login: String? = null
    /**
     * Position i in this list matches the radio button with id i + 1.
     */
    private var mediaList: List<ResetMedia> = ArrayList()

    private var titleView: TextView? = null
    private var mediaGroup: RadioGroup? = null
    private var submitButton: Button? = null
    private var inputLayout: TextInputLayout? = null
    private var loginInput: LoginInstantAutoCompleteTextView? = null
    private var errorView: TextView? = null
    private var mediaHint: TextView? = null
    private var progressBar: ProgressBar? = null
    private var progressOverlay: View? = null

    /**
     * True only between showMediaChoices and the next edit of the login field.
     */
    private var mediaLoaded = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast when the host does not implement the callbacks, rather than failing later at
        // first use.
        if (context !is ForgotPasswordListener) {
            throw IllegalArgumentException("Activity should implements " + ForgotPasswordListener::class.java.name)
        }
        this.listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutResources.forgot_password_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the callbacks registered in onViewCreated; the view fields keep their references
        // until the next onViewCreated reassigns them.
        inputLayout?.setEndIconOnClickListener(null)
        loginInput?.removeTextChangedListener(loginWatcher)
        loginInput?.setOnClickListener(null)
        submitButton?.setOnClickListener(null)
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.trackScreen(getString(StringResources.gen8_event_view_forgot_password))

        readArguments()

        mediaGroup = view.findViewById(Ids.forgot_password_fragment_media)
        titleView = view.findViewById(Ids.forgot_password_fragment_media_title)
        inputLayout = view.findViewById(Ids.forgot_password_fragment_login_layout)
        submitButton = view.findViewById(Ids.forgot_password_fragment_button)
        mediaHint = view.findViewById(Ids.forgot_password_fragment_info)
        errorView = view.findViewById(Ids.forgot_password_fragment_error)
        progressBar = view.findViewById(Ids.forgot_password_fragment_progress)
        progressOverlay = view.findViewById(Ids.forgot_password_fragment_disable_overlay)

        // The cast needs the fragment to be attached and the application to be a Gen8Application;
        // either failing throws.
        val gen8UiConfig = (activity?.application as Gen8Application).restrictedModeProvider

        mediaHint?.let {
            it.setJustified()
            it.text = getString(StringResources.forgot_password_info, gen8UiConfig.getSubtitle(requireContext()))
        }

        loginInput = view.findViewById(Ids.forgot_password_fragment_login)

        inputLayout?.setEndIconOnClickListener { onClearLoginClick(it) }
        view.findViewById<TextView>(Ids.forgot_password_fragment_forgot_login)?.let {
            it.increaseHitArea(10f)
            it.addStrikeThrough()
            it.setOnClickListener { v -> onForgotLoginClick(gen8UiConfig, v) }
        }

        // The watcher is added only after this setText, so prefilling neither clears errors nor
        // resets the media state.
        if (!TextUtils.isEmpty(login)) {
            submitButton?.isEnabled = true
            loginInput?.setText(login)
        }

        submitButton?.setOnClickListener { v -> onSubmitClick(v) }

        loginInput?.addTextChangedListener(loginWatcher)
        loginInput?.setOnEditorActionListener { v: TextView, actionId: Int, event: KeyEvent? ->
            onEditorAction(v, actionId, event)
        }

        view.findViewById<ImageView>(Ids.forgot_password_fragment_top_logo)?.let {
            gen8UiConfig.getLabelResId().let { labelId ->
                if (labelId > 0) {
                    it.setImageResource(labelId)
                    it.makeVisible()
                } else {
                    it.makeGone()
                }
            }
        }

        view.findViewById<TextView>(Ids.forgot_password_fragment_tip).setJustified()
    }

    private fun readArguments() {
        arguments?.let {
            login = it.getString("lf_kb_lgn")
            accountType = it.getString("lf_kbp_dap")
        }
    }

    private fun submitForm() {
        if (!this.isAdded) return

        // The watcher is removed while spaces are stripped (for example "jo hn" becomes "john"),
        // so this rewrite does not hide the media and reset mediaLoaded, which would send every
        // second submit back to fetching media.
        loginInput?.removeTextChangedListener(loginWatcher)
        val login = loginInput?.text.toString().replace(" ", "")
        loginInput?.setText(login)
        loginInput?.addTextChangedListener(loginWatcher)

        val isLoginEmpty = TextUtils.isEmpty(login)

        // An empty login shows its error under the input field and requests nothing.
        if (isLoginEmpty) {
            showError(getString(StringResources.login_fragment_login_missing), true)
        }

        // Without an account type nothing is requested and no error is shown.
        accountType?.let {
            if (!isLoginEmpty) {
                requestMediaList(it, login)
            }
        }
    }

    private fun onSubmitClick(view: View) {
        submitForm()
    }

    private fun onClearLoginClick(view: View) {
        listener?.onLoginEntered(loginInput?.text.toString())
    }

    private fun onForgotLoginClick(gen8UiConfig: RestrictedModeProvider, view: View) {
        AnalyticsTracker.trackUserAction(getString(StringResources.gen8_user_action_forgot_login), getString(StringResources.gen8_user_action_category))
        gen8UiConfig.getAccountLabel()?.let {
            listener?.onHelpRequested(it)
        }
    }

    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action submits; returning true consumes it, and any other action is left
        // to the default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitForm()
            true
        } else {
            false
        }
    }

    private fun onMediaChosen(view: View) {
        // Selecting a medium only hides the keyboard; the choice is read from checkedRadioButtonId
        // at the next submit.
        hideKeyboard()
    }

    private fun showResetSuccess(media: ResetMedia) {
        // If the fragment is not visible when the result arrives, no dialog is shown.
        if (!isVisible) {
            return
        }
        // Type 2 uses the email text and type 1 the SMS text. Any other type shows an empty
        // message.
        val info: String = when (media.type) {
            2 -> getString(StringResources.forgot_password_success_email, media.value)
            1 -> getString(StringResources.forgot_password_success_sms, media.value)
            else -> ""
        }

        ConfirmDialog.FACTORY.createWithOk(requireContext(), getString(StringResources.forgot_password_success_title), info, getString(StringResources.forgot_password_success_continue)).apply {
            // The dialog cannot be dismissed, so the flow continues only through OK, which calls
            // onResetContinue.
            setCancelable(false)
            setListener(object : ConfirmDialog.ConfirmListener {
                override fun onOkButton() {
                    listener?.onResetContinue()
                }
            })
            show()
        }
    }

    private fun onResetResult(resetMedia: ResetMedia, resetResult: PasswordResetService.ResetResult?) {
        showLoading(false)
        // A null result is reported with the message for code 4 in the error text view.
        if (resetResult == null) {
            val subtitle = (activity?.application as Gen8Application).restrictedModeProvider.getSubtitle(requireContext())
            showError(AccountErrorMessages.getErrorMessage(requireContext(), 4, subtitle))
            return
        }

        val exception = resetResult.exception
        if (exception != null) {
            val resultCode = resetResult.resultType
            val subtitle = (activity?.application as Gen8Application).restrictedModeProvider.getSubtitle(requireContext())
            // Result code 8 is shown under the input field; any other code goes to the error text
            // view.
            showError(AccountErrorMessages.getErrorMessage(requireContext(), resultCode, subtitle), resultCode == 8)
            return
        }

        showResetSuccess(resetMedia)
    }

    private fun requestReset(accountType: String, media: ResetMedia, login: String) {
        showLoading(true)
        // The !! throws if no account info is available, before any request is made.
        val serviceCode: ServiceCode = (activity?.application as Gen8Application).restrictedModeProvider.getAccountInfo()!!
        // Loading stays shown until onResetResult hides it.
        AccountSdk.getInstance().accountManager.resetPassword(accountType, login, media, serviceCode).observe(viewLifecycleOwner, Observer {
            onResetResult(media, it)
        })
    }

    private fun requestMediaList(accountType: String, login: String) {
        showLoading(true)

        // Media already fetched for this login: reset with the checked one
        if (mediaLoaded && login == this.login) {
            // With three media and the second one checked, the id is 2 and mediaList[1] is reset.
            // With nothing checked, the id is -1 and the choice-missing error is shown.
            val index: Int = mediaGroup?.checkedRadioButtonId ?: -1
            if (index > 0 && mediaList.isNotEmpty() && index <= mediaList.size) {
                requestReset(accountType, mediaList[index - 1], login)
            } else {
                showError(getString(StringResources.password_choice_missing))
                showLoading(false)
            }
        } else {
            val pwService = AccountSdk.getInstance().accountManager
            // Each fetch registers a new observer, scoped to the view lifecycle.
            pwService.getAccountResult(accountType, login).observe(viewLifecycleOwner, Observer {
                onMediaResult(login, it)
            })
        }
    }

    private fun onMediaResult(login: String, result: PasswordResetService.ResetMediaResult?) {
        showLoading(false)

        if (result == null) {
            val subtitle = (activity?.application as Gen8Application).restrictedModeProvider.getSubtitle(requireContext())
            showError(AccountErrorMessages.getErrorMessage(requireContext(), 4, subtitle))
            return
        }

        // A non-null media list takes precedence over resultType: an empty list shows the no-media
        // message, and a non-empty one shows the choices. Only a null list reaches the result-code
        // error.
        result.resetMedia?.let {
            if (it.isEmpty()) {
                showError(getString(StringResources.forgot_password_no_media))
            } else {
                showMediaChoices(login, it)
            }
            return
        }

        val resultCode = result.resultType
        val subtitle = (activity?.application as Gen8Application).restrictedModeProvider.getSubtitle(requireContext())
        showError(AccountErrorMessages.getErrorMessage(requireContext(), resultCode, subtitle), resultCode == 8)
    }

    private fun clearError() {
        inputLayout?.error = null
        errorView?.text = ""
        errorView?.makeGone()
    }

    /**
     * When onInputLayout is true, the message goes under the field and the text view is hidden;
     * otherwise the field error is cleared and the message is shown, justified, in the text view.
     */
    private fun showError(error: String, onInputLayout: Boolean = false) {
        if (onInputLayout) {
            inputLayout?.error = error
            errorView?.text = ""
            errorView?.makeGone()
        } else {
            inputLayout?.error = null
            errorView?.setJustified()
            errorView?.text = error
            errorView?.makeVisible()
        }
    }

    private fun hideKeyboard() {
        val view = requireActivity().currentFocus
        if (view != null) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar?.makeVisible()
            progressOverlay?.makeVisible()
            // Invisible rather than gone, so the button keeps its place in the layout under the
            // overlay.
            submitButton?.makeInvisible()
        } else {
            progressBar?.makeGone()
            progressOverlay?.makeGone()
            submitButton?.makeVisible()
        }
    }

    private val loginWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            clearError()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit hides the choices and clears mediaLoaded, so the next submit fetches media
            // for the new text.
            mediaGroup?.let { mediaGroup ->
                mediaGroup.makeGone()
                titleView?.let { titleView ->
                    titleView.makeGone()
                }
            }
            setMediaLoaded(false)
        }

        override fun afterTextChanged(s: Editable) {
            // Detaches itself while moving the cursor to the end, to avoid re-entering; the button
            // is enabled only when the text is non-empty.
            loginInput?.removeTextChangedListener(this)
            val login = loginInput?.text.toString()
            submitButton?.isEnabled = !TextUtils.isEmpty(login)
            loginInput?.setSelection(s.length)
            loginInput?.addTextChangedListener(this)
            clearError()
        }
    }

    private fun showMediaChoices(login: String, mediaList: List<ResetMedia>) {
        hideKeyboard()

        // Recorded so that requestMediaList can tell later whether a submit is for these same
        // media.
        this.login = login
        this.mediaList = mediaList
        this.mediaLoaded = true

        titleView?.setJustified()

        // Buttons from an earlier fetch are removed before the new ones are added.
        mediaGroup?.removeAllViews()

        // Radio button ids start at 1 so that id - 1 is the index in mediaList
        for ((i, item) in mediaList.withIndex()) {
            val radioButton = LayoutInflater.from(requireContext())
                .inflate(LayoutResources.forgot_password_media_item, mediaGroup, false) as RadioButton

            radioButton.id = i + 1

            // Types other than 1 and 2 keep the text from the item layout.
            when (item.type) {
                2 -> radioButton.text = getString(StringResources.password_choice_email, item.value)
                1 -> radioButton.text = getString(StringResources.password_choice_sms, item.value)
            }
            // A lone medium is checked automatically, so the next submit resets through it
            // directly.
            if (mediaList.size == 1) {
                radioButton.isChecked = true
            }
            mediaGroup?.addView(radioButton)
            radioButton.setOnClickListener { onMediaChosen(it) }
        }

        mediaHint?.makeGone()

        mediaGroup?.scheduleLayoutAnimation()
        mediaGroup?.makeVisible()
        titleView?.makeVisible()
    }

    /**
     * The watcher calls this on every edit to force a new media fetch.
     */
    fun setMediaLoaded(mediaLoaded: Boolean) {
        this.mediaLoaded = mediaLoaded
    }

    companion object Factory {
        private val LOG = LoggerFactory.getLogger(ForgotPasswordFragment2::class.java)

        /**
         * Stores both values under the keys readArguments reads; either may be null.
         */
        fun newInstance(accountType: String?, login: String?): ForgotPasswordFragment2 {
            return ForgotPasswordFragment2().apply {
                arguments = Bundle().apply {
                    putString("lf_kb_lgn", login)
                    putString("lf_kbp_dap", accountType)
                }
            }
        }
    }
}
