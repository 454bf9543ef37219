/*
 * Runs a two-step password reset screen: the first submit looks up the typed login through
 * AccountSdk and lists the account's reset media as radio buttons, and a second submit with the
 * same login and a chosen option asks for a reset through that medium, then shows a confirmation.
 * The fragment keeps the login that produced the current options, so any edit of the field drops
 * that login and hides the options, and the next submit starts with a fresh lookup. The host
 * activity must implement LoginAccountListener, and the arguments are expected to come from
 * buildArguments. The view binding exists only between onCreateView and onDestroyView, so
 * callbacks read it through getBinding and skip their work when it is null.
 */
package com.dalrera.android.services.account.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import ui.binding.ScrollFormBinding
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.dalrera.android.services.authent.model.ResetMedia
import sdk.account.AccountSdk
import app.account.AccountErrorMessages
import app.account.ui2.LoginAccountListener
import app.account.ui2.LoginLinkListener
import org.slf4j.LoggerFactory
import app.login.ui2.LoginLinkHelper
import app.auth.error.ServiceCode
import res.AnimationIds
import res.GuideScreen
import app.account.ui.LayoutIds

open class ForgotPasswordFragment : Fragment(), LoginLinkListener {

    private var myBinding: ScrollFormBinding? = null
    private fun getBinding() : ScrollFormBinding? = myBinding

    private var login: String? = null
    private var callback: LoginAccountListener? = null
    private var accountProvider: LoginAccountProvider? = null
    /**
     * Indexed by radio button id minus one, as set up in showResetMedia and read in
     * onSubmitClicked.
     */
    private var mediaList: List<ResetMedia> = ArrayList()
    /**
     * Replaced in readArguments only when the profile key is present.
     */
    private var profile: ServiceCode? = ServiceCode.SFR

    /**
     * The host must implement LoginAccountListener, or attaching throws IllegalArgumentException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginAccountListener) {
            this.callback = context
        } else {
            throw IllegalArgumentException("Activity should implements "+LoginAccountListener::class.java.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ScrollFormBinding.inflate(inflater, container, false)
        myBinding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseBinding()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = getBinding()
        if (binding != null) {


            // ORDER_REVERSE starts the item animation from the last option and runs back to the
            // first.
            val layoutAnimation = LayoutAnimationController(AnimationUtils.loadAnimation(context, AnimationIds.resetMediaItemAnimation)).apply {
                order = LayoutAnimationController.ORDER_REVERSE
            }

            binding.optionGroup.layoutAnimation = layoutAnimation

            // The watcher is added before setText below, so setting the initial text fires it and
            // resets login to null, which sends the first submit through the lookup.
            binding.inputField.addTextChangedListener(textWatcher)
            binding.submitButton.setOnClickListener { v -> onSubmitClicked(binding, v) }
            // Must run before the login and accountProvider are used below, since it fills both.
            readArguments(arguments)
            binding.inputField.setText(login)

            accountProvider?.let {
                binding.footerView.text = getString(GuideScreen.forgotPasswordFooter, getString(it.brandResId))
                val linkList = ArrayList<LoginAccountProvider.LoginLink>()
                // Only the first link whose interaction is not 1 is kept, so linkList holds at
                // most one link.
                for (ll in it.loginLinkList) {
                    if (ll.interaction != 1) {
                        linkList.add(ll)
                        break
                    }
                }

                val listener = FragmentResultListener { requestKey, result -> this.onLoginLinkResult(requestKey, result) }

                if (isAdded) {
                    // Tied to viewLifecycleOwner, so the listener is removed with the view;
                    // results arrive under "ld_rc_ll" and carry the link under "brk_ll".
                    parentFragmentManager.setFragmentResultListener("ld_rc_ll", viewLifecycleOwner, listener)
                    LoginLinkHelper.bindLoginLinks(parentFragmentManager, binding.messageView, linkList)
                }
            }
        }
    }

    private fun onLoginLinkResult(requestKey:String, result:Bundle) {

        val ll = result.getParcelable<LoginAccountProvider.LoginLink>("brk_ll")
        if (ll != null) {
            onLoginLinkSelected(ll)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Any edit invalidates the listed options, so the next submit runs a new lookup instead of
        // a reset.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            setLogin(null)
            getBinding()?.let {
                it.inputLayout.error = null
                it.optionGroup.visibility = View.GONE
                it.subtitleView.visibility = View.GONE
            }
        }
    }

    private fun onSubmitClicked(binding:ScrollFormBinding, view: View) {
        // All spaces are stripped, so "06 12 34" is submitted as "061234".
        val currentLogin = binding.inputField.text.toString().replace(" ", "")

        when {
            TextUtils.isEmpty(currentLogin) -> binding.inputLayout.error = getString(GuideScreen.errorEmptyLogin)
            // The media path needs both visible options and unchanged text; otherwise the else
            // branch looks the login up again.
            binding.optionGroup.visibility == View.VISIBLE && currentLogin == login -> {
                val id = binding.optionGroup.checkedRadioButtonId
                // Ids run from 1 to the list size, so id 2 picks mediaList[1]; with nothing
                // checked the id is -1 and the error is shown.
                if (id > 0 && mediaList.isNotEmpty() && id <= mediaList.size) {
                    resetPasswordByMedia(currentLogin, mediaList[id-1])
                } else {
                    binding.inputLayout.error = getString(GuideScreen.errorNoMediaSelected)
                }
            }
            else -> resetPasswordByLogin(currentLogin)
        }
    }

    /**
     * Calls resetPassword with the account type, login, chosen medium and profile, and observes
     * the result on the view lifecycle; null emissions are ignored and leave the loading state
     * shown.
     */
    private fun resetPasswordByMedia(login: String, media: ResetMedia) {
        val context = accountProvider
        if (context != null) {
            showLoading(true)
            AccountSdk.getInstance().accountManager.resetPassword(getString(context.accountType), login, media, profile!!)
                .observe(viewLifecycleOwner) {
                    if (it != null) {
                        showLoading(false)
                        if (it.exception == null) {
                            // Type 1 yields the email message; every other type yields the phone
                            // message.
                            val message = if (media.type == 1) {
                                getString(GuideScreen.resetSentByEmail, media.value)
                            } else {
                                getString(GuideScreen.resetSentByPhone, media.value)
                            }
                            showMessage(message)
                        } else {
                            // The error text is built from the result type and the provider's
                            // brand name.
                            getBinding()?.let { binding ->
                                binding.inputLayout.error = AccountErrorMessages.getErrorMessage(requireContext(), it.resultType, getString(context.brandResId))
                            }
                        }
                    }
                }
        }
    }

    /**
     * Looks up the account and, when the result carries a reset media list, shows it as options; a
     * null list turns the result type into an error message on the input layout.
     */
    private fun resetPasswordByLogin(pLogin: String) {
        showLoading(true)
        val context = accountProvider
        if(context != null) {
            AccountSdk.getInstance().accountManager.getAccountResult(getString(context.accountType), pLogin).observe(viewLifecycleOwner) {
                if (it != null) {
                    showLoading(false)
                    val list = it.resetMedia
                    if (list != null) {
                        showResetMedia(pLogin, list)
                    } else {
                        getBinding()?.let { binding ->
                            binding.inputLayout.error =
                                AccountErrorMessages.getErrorMessage(requireContext(), it.resultType, getString(context.brandResId))
                        }
                    }
                }
            }
        }
    }

    /**
     * Starting a load clears the previous error and swaps the submit button for the progress bar
     * while the input is disabled; ending it restores both but leaves any error in place.
     */
    private fun showLoading(onLoading:Boolean) {
        getBinding()?.let {
            if(onLoading) {
                it.inputLayout.error = null
                it.progressBar.visibility = View.VISIBLE
                it.submitButton.visibility = View.GONE
                it.inputField.isEnabled = false
            } else {
                it.progressBar.visibility = View.GONE
                it.submitButton.visibility = View.VISIBLE
                it.inputField.isEnabled = true
            }
        }
    }

    /**
     * Interaction 0 asks the host to show choices and 2 reports the link's url string through
     * onError; other values, and any call after onDetach, do nothing.
     */
    override fun onLoginLinkSelected(loginLink: LoginAccountProvider.LoginLink) {
        callback?.let {
            when(loginLink.interaction) {
                0 -> it.showChoices(loginLink.linkRes, loginLink.arrayTextRes)
                2 -> it.onError(getString(loginLink.urlRes))
            }
        }
    }

    /**
     * Listeners are removed before the binding reference is dropped, so the removed views keep no
     * references to the watcher or to click handlers.
     */
    fun releaseBinding() {
        myBinding?.let {
            it.inputField.onFocusChangeListener = null
            it.inputField.removeTextChangedListener(textWatcher)
            it.submitButton.setOnClickListener(null)
            it.messageView.setOnClickListener(null)
        }
        myBinding = null
    }

    protected fun setLogin(login:String?) {
        this.login = login
    }

    /**
     * A missing or empty login becomes "", and the provider is null when its key is absent.
     */
    open fun readArguments(pArguments:Bundle?) {
        var montTmpLogin: String? = null
        if (pArguments != null) {
            if (pArguments.containsKey(KEY_BUNDLE_LOGIN)) {
                montTmpLogin = pArguments.getString(KEY_BUNDLE_LOGIN)
            }
            if (pArguments.containsKey(KEY_BUNDLE_PROFILE)) {
                profile = pArguments.getSerializable(KEY_BUNDLE_PROFILE) as ServiceCode?
            }

            accountProvider = pArguments.getParcelable(KEY_BUNDLE_LOGIN_PROVIDER)
        }
        login = if (TextUtils.isEmpty(montTmpLogin)) "" else montTmpLogin

    }

    /**
     * Leaves only the title visible with the input disabled; nothing in this class shows the form
     * again.
     */
    fun showMessage(message: CharSequence) {
        getBinding()?.let {
            it.titleView.text = message
            it.titleView.visibility = View.VISIBLE

            it.inputField.isEnabled = false
            it.submitButton.visibility = View.GONE

            it.messageView.visibility = View.GONE
            it.optionGroup.visibility = View.GONE
            it.subtitleView.visibility = View.GONE
        }
    }

    /**
     * Saves the login with its media so that a later submit with unchanged text can take the media
     * path.
     */
    open fun showResetMedia(pLogin: String, pMediaList:List<ResetMedia>) {
        login = pLogin
        mediaList = pMediaList

        // Clears earlier options so that a repeated lookup does not append duplicates.
        getBinding()!!.optionGroup.removeAllViews()

        // The counter is incremented in the loop condition, so for two media the body runs with i
        // = 1 and 2, reads items 0 and 1, and gives the buttons ids 1 and 2.
        var i = 0
        while (i++ < mediaList.size) {
            val media = mediaList.get(i - 1)
            val radioButton = layoutInflater.inflate(LayoutIds.resetMediaItem, getBinding()?.optionGroup, false) as RadioButton
            radioButton.id = i

            when(media.type) {
                1 -> radioButton.text = getString(GuideScreen.resetMediaEmailLabel, media.value)
                2 -> radioButton.text = getString(GuideScreen.resetMediaPhoneLabel, media.value)
            }

            // A single option is checked in advance, so the next submit can use it without a
            // selection.
            if(mediaList.size == 1) {
                radioButton.isChecked = true
            }

            getBinding()?.optionGroup!!.addView(radioButton)
        }

        getBinding()!!.let {
            // Replays the layout animation for the newly added buttons.
            it.optionGroup.scheduleLayoutAnimation()
            it.optionGroup.visibility = View.VISIBLE
            it.subtitleView.visibility = View.VISIBLE
        }
    }

    /**
     * The bundle keys are private, so buildArguments is the only place in this class that writes
     * them.
     */
    companion object {

        private val logger = LoggerFactory.getLogger(ForgotPasswordFragment::class.java)

        private const val KEY_BUNDLE_LOGIN = "fpf_kbs_l"
        private const val KEY_BUNDLE_PROFILE = "fpf_kbs_pp"
        private const val KEY_BUNDLE_LOGIN_PROVIDER = "fpf_kbp_ap"

        /**
         * Omits the login key when login is null and always stores the profile, which defaults to
         * SFR.
         */
        fun buildArguments(accountProvider: LoginAccountProvider, login : String?, profilPSW: ServiceCode = ServiceCode.SFR) : Bundle {
            return Bundle().apply {
                putParcelable(KEY_BUNDLE_LOGIN_PROVIDER, accountProvider)
                if (login != null) {
                    putString(KEY_BUNDLE_LOGIN, login)
                }
                putSerializable(KEY_BUNDLE_PROFILE, profilPSW)
            }
        }
    }
}
