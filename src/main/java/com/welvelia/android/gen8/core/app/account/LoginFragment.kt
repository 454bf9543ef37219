/*
 * Drives a login form: arguments give a prefilled login, a confirmation flag and an account type,
 * and the host activity must implement ForgotPasswordListener. A submit goes through checkInputs
 * to the activity-scoped LoginViewModel, and each returned LiveData is observed on the view
 * lifecycle. On success, confirmation mode creates the account; otherwise the account is added and
 * activated. Picking a stored account from the login dropdown logs in by account type and then
 * activates it. setLoading toggles a progress cover, and every error goes through showError to the
 * login field, the password field or a general banner.
 */
package com.welvelia.android.gen8.core.app.account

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
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import sdk.account.AccountSdk
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.welvelia.android.gen8.core.Gen8Application
import app.account.auth.NetworkException
import app.account.auth.ServerException
import app.account.resolver.AccountTypeResolver
import app.account.ui.LayoutIds
import app.activityhelper.ActivityHelper
import app.activityhelper.AnalyticsTracker
import app.dialog.ConfirmDialog
import app.extension.addStrikeThrough
import app.extension.increaseHitArea
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.StringResources
import app.login.AccountLoginAdapter
import app.login.ForgotPasswordListener
import app.model.Outcome
import app.ui.state.UiState
import app.viewbinding.LoginFormBinding
import auth.account.AccountRepository
import authent.support.AuthentErrorMapper
import errors.ErrorHelper
import provider.DefaultLoginAccounts

/**
 * The binding is only usable between onCreateView and onDestroyView, and the arguments are
 * expected to come from newInstance or newConfirmation.
 */
class LoginFragment : Fragment() {
    /*****************************************************************
     * VIEW BINDING
     *****************************************************************/

    private var _binding: LoginFormBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    /*****************************************************************
     * PROPERTIES
     *****************************************************************/

    /**
     * Listener implemented by the host activity
     */
    private var listener: ForgotPasswordListener? = null

    /**
     * Login used to prefill the login field
     */
    private var login: String? = null

    /**
     * Login confirmation mode
     */
    private var isLoginConfirmation = false

    /**
     * Account type identifier
     */
    private var accountType: String? = null

    /**
     * Counts how many back presses has been done.
     */
    private var backPressCount = 0

    // VM
    private val viewModel: LoginViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { LoginViewModel.factory }
    )

    // Accounts found for the layout
    private var accounts: List<AccountRepository.ExtendedLogin<LoginAccountProvider>>? = null

    /*****************************************************************
     * LIFECYCLE
     *****************************************************************/


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast followed by !! means attaching to a host that does not implement
        // ForgotPasswordListener throws at once, rather than leaving the listener null.
        listener = (context as? ForgotPasswordListener)!!
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached to the container here, and the fragment manager adds it later;
        // _binding stays set until onDestroyView.
        _binding = LoginFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are detached before _binding is nulled, because the text watcher reads binding
        // through !! and would throw if it fired after the reset.
        binding.loginField.removeTextChangedListener(textWatcher)
        binding.loginField.onItemClickListener = null
        binding.passwordField.removeTextChangedListener(textWatcher)
        binding.loginFragmentButtonLogin.setOnClickListener(null)
        binding.loginLayout.setEndIconOnClickListener(null)
        // We are clearing binding reference
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on every new view so the two-press back sequence starts over when the view is
        // recreated.
        backPressCount = 0

        // Reading all arguments
        readArguments(arguments)

        // Listening for back press, only enabled in confirmation mode
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(isLoginConfirmation) {
            // The callback is enabled only if confirmation mode was already set when it was built,
            // so in normal mode back presses go to other handlers. The inner check repeats that
            // condition.
            override fun handleOnBackPressed() {
                if (isLoginConfirmation) {
                    if (backPressCount < 1) {
                        // The first press only shows a warning in the general error banner,
                        // without touching the fields. Example: first press moves the count from 0
                        // to 1 and warns; the second press finds the count at 1 and disconnects.
                        backPressCount++
                        showError(getString(StringResources.login_fragment_confirm_back_pressed), loginError = false, passwordError = false)
                    } else {
                        // Disconnected
                        with(requireActivity() as LoginActivity) {
                            // The host must be a LoginActivity here, since the cast throws for any
                            // other activity.
                            disconnect()
                        }
                    }
                }
            }
        })

        // Tracking
        AnalyticsTracker.trackScreen(
            (if (isLoginConfirmation) {
                // The tracked screen name depends on the mode read from the arguments just above,
                // so readArguments must run first.
                StringResources.gen8_event_view_login_confirmation
            } else {
                StringResources.gen8_event_view_login
            }).let { getString(it) }
        )

        // Increases the hit area of the forgot login and forgot password texts
        binding.loginFragmentForgotLogin.increaseHitArea(10f)
        binding.loginFragmentForgotPassword.increaseHitArea(10f)

        // prefill the login field
        this.login?.let { binding.loginField.setText(it) }

        // Click listeners
        binding.loginFragmentForgotPassword.setOnClickListener { onChooseAccountClicked() }
        // The end icon hands the login text exactly as typed to the host, without the space
        // stripping done on submit.
        binding.loginLayout.setEndIconOnClickListener { onLoginIconClicked() }

        // The button path and the keyboard Done action both track the same user action before
        // calling submitLogin.
        binding.loginFragmentButtonLogin.setOnClickListener { onLoginButtonClicked() }

        // TEXT WATCHER
        binding.passwordField.addTextChangedListener(textWatcher)

        // Only the password field reacts to the keyboard action, so Done on the login field does
        // not submit.
        binding.passwordField.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }


        // ACCOUNT TYPE
        (activity?.application as Gen8Application).restrictedModeProvider.let { restrictedMode ->
            // Set specific data for a disconnect flow
            if (isLoginConfirmation) {
                // In confirmation mode the login comes fixed from the arguments, the password gets
                // focus, and the forgot-login link is hidden. Only the password field gets the
                // watcher at this point.
                binding.loginField.isEnabled = false
                binding.passwordField.requestFocus()
                binding.loginFragmentForgotLogin.makeGone()
            } else {
                binding.loginField.isEnabled = true
                // Creating the adapter for accounts
                binding.loginField.addTextChangedListener(textWatcher)
                // In normal mode the login field also feeds the button-state watcher, and choosing
                // a dropdown entry starts an automatic login with that account.
                binding.loginField.onItemClickListener = itemClickListener
                // Stored accounts are loaded only for a non-empty type. Each emission from the
                // observed LiveData replaces both the cached list and the dropdown adapter.
                accountType?.takeIf { it.isNotEmpty() }?.let {
                    // Retrieving type
                    loadAccountsByType(it).observe(viewLifecycleOwner) { accountList ->
                        accountList?.let {
                            // Storing accounts
                            accounts = it

                            // Setting up the adapter
                            binding.loginField.setAdapter(
                                    AccountLoginAdapter(
                                            requireContext(),
                                            LayoutIds.login_account_item,
                                            it
                                    )
                            )
                        }
                    }
                }


                // Forgot login url from the configuration
                restrictedMode.getAccountLabel()?.let { url ->
                    // Opening the forgot login page
                    binding.loginFragmentForgotLogin.setOnClickListener { onForgotLoginClicked(url) }

                    // Make sure the forgot label is displayed
                    binding.loginFragmentForgotLogin.makeVisible()
                } ?: kotlin.run {
                    // Nothing can be done, hide
                    binding.loginFragmentForgotLogin.makeGone()
                }
            }

            // Setting the loading state
            setLoading(false)

            // Configuring the REPORT AN ISSUE
            binding.loginFragmentReportIssue.addStrikeThrough()
            // All three text links get the same strike-through styling, regardless of mode.
            binding.loginFragmentForgotPassword.addStrikeThrough()
            binding.loginFragmentForgotLogin.addStrikeThrough()
            binding.loginFragmentReportIssue.setOnClickListener { onReportIssueClicked() }
            // The report-issue link is shown or hidden from the restricted-mode provider, but its
            // click listener is set in both cases.
            if (restrictedMode.isAvailable()) {
                binding.loginFragmentReportIssue.makeVisible()
            } else {
                binding.loginFragmentReportIssue.makeGone()
            }


            // Connect info overridable image
            with(restrictedMode.getLabelResId()) {
                // Any resource id above zero is used as the logo image; zero or a negative value
                // hides the logo instead.
                if (this > 0) {
                    binding.loginLogo.setImageResource(this)
                    binding.loginLogo.makeVisible()
                } else {
                    binding.loginLogo.makeGone()
                }
            }
        }

    }

    /*****************************************************************
     * LISTENERS
     *****************************************************************/

    /**
     * When an account has been clicked
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onAccountItemClicked(parent, view, position, id)
    }

    /**
     * Text watcher for edit text
     */
    private val textWatcher = object : TextWatcher {
        // The watcher detaches itself from both fields while it reads them and updates the button,
        // then reattaches to both. In confirmation mode this also attaches it to the login field
        // after the first edit.
        override fun afterTextChanged(editable: Editable) {
            // Removing watcher
            binding.loginField.removeTextChangedListener(this)
            binding.passwordField.removeTextChangedListener(this)

            // Getting entered text
            val login = binding.loginField.text.toString()
            val password = binding.passwordField.text.toString()
            // The login button is enabled only when both fields hold text. Example: login "abc"
            // with an empty password disables it, and typing one password character enables it.
            binding.loginFragmentButtonLogin.isEnabled = !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)

            // Putting watchers back
            binding.loginField.addTextChangedListener(this)
            binding.passwordField.addTextChangedListener(this)

            // Clear errors
            clearErrors()
        }

        // Errors are cleared both before and after each edit, so any inline error or banner
        // disappears as soon as the user types.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Clear errors
            clearErrors()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing
        }
    }


    /**
     * REPORT ISSUES
     */
    private fun onReportIssueClicked() {
        // Do not post analytics
        listener?.onTroubleshootingRequested()
    }

    /**
     * Login field end icon clicked
     */
    private fun onLoginIconClicked() {
        // Passes the current login text to the host through onLoginEntered.
        listener?.onLoginEntered(binding.loginField.text.toString())
    }


    /**
     * Forgot password clicked
     */
    private fun onChooseAccountClicked() {
        // The forgot-password link calls onAccountChosen on the host with the current login text.
        listener?.onAccountChosen(binding.loginField.text.toString())
    }

    private fun onLoginButtonClicked() {
        AnalyticsTracker.trackUserAction(getString(StringResources.gen8_event_user_action_login))
        submitLogin()
    }

    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_DONE is consumed. Other actions return false, so the default editor
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            AnalyticsTracker.trackUserAction(getString(StringResources.gen8_event_user_action_login))
            submitLogin()
            return true
        }
        return false
    }

    /**
     * Help requested
     */
    private fun onForgotLoginClicked(url: String) {
        // Posting analytics
        AnalyticsTracker.trackUserAction(
            userAction = getString(StringResources.gen8_event_user_action_forgot_login),
            value = getString(StringResources.gen8_event_label_forgot_login),
        )

        listener?.onHelpRequested(url)
    }

    /**
     * Hiding the keyboard runs for both states. It happens only when some view inside the fragment
     * has focus, and uses that view's window token.
     */
    private fun setLoading(displayLoading: Boolean) {
        // Dismissing keyboard
        with(view?.findFocus()) {
            if (this != null) {
                (this@LoginFragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(windowToken, 0)
            }
        }

        // While loading, the cover and progress indicator are shown and the login button is
        // removed from layout, which blocks a second submit from the button.
        if (displayLoading) {
            binding.loginFragmentProgress.makeVisible()
            binding.loginFragmentCover.makeVisible()
            binding.loginFragmentButtonLogin.makeGone()
        } else {
            binding.loginFragmentProgress.makeGone()
            binding.loginFragmentCover.makeGone()
            binding.loginFragmentButtonLogin.makeVisible()
        }
    }

    private fun submitLogin() {
        // Make sure the fragment is attached to context
        if (isAdded) {
            // All spaces are removed from the login, not just the outer ones. Example: " ab c1 "
            // becomes "abc1".
            val login = binding.loginField.text.toString().replace(" ", "")
            // Writing the cleaned login back into the field fires the text watcher, which clears
            // earlier errors and recomputes the button state.
            binding.loginField.setText(login)
            // The password is only trimmed at both ends, so inner spaces are kept.
            val password = binding.passwordField.text.toString().trim()
            // Taking password
            if (checkInputs(login, password)) {
                // Loading starts only after both inputs pass; a failed check leaves the form
                // editable, with the errors shown.
                setLoading(true)
                // Each submit observes a fresh LiveData from the view model, tied to the view
                // lifecycle so results arriving after onDestroyView are not delivered.
                viewModel.login(requireContext(), login, password).observe(viewLifecycleOwner) {
                    when (it) {
                        is Outcome.Success -> {
                            // Confirmation mode stores the account through the account manager
                            // with the same cleaned login and trimmed password.
                            if (isLoginConfirmation) {
                                // Creating the account if in confirmation mode
                                createAccountLogin(login, password)
                            } else {
                                // Outside confirmation, the successful value is turned into a
                                // message by the view model before the add-and-activate step.
                                requireContext().let { context -> viewModel.getAuthorizedLinesMessage(context, it.value) }
                                        .let { message -> addAndActivateFlow(message, login, password) }
                            }
                        }
                        is Outcome.Failure -> {
                            // Any login failure goes through handleUiState, which also ends the
                            // loading state.
                            handleUiState(it.error)
                        }
                    }
                }
            }
        }
    }


    /*************************
     * VISIBILITY
     *************************/

    /**
     * Controls
     */
    private fun checkInputs(
        login: String,
        password: String
    ): Boolean {
        // Will hold the check result
        var checked = true

        // Checking login
        if (TextUtils.isEmpty(login)) {
            // Both checks always run, so with both fields empty the login error and the password
            // error are shown together.
            checked = false
            showError(getString(StringResources.login_fragment_login_missing), loginError = true, passwordError = false)
        }

        // Checking password
        if (TextUtils.isEmpty(password)) {
            // The password error goes to the password field's inline error, because passwordError
            // is true.
            checked = false
            showError(getString(StringResources.login_fragment_password_missing), loginError = false, passwordError = true)
        }

        return checked

    }

    /**
     * Displays an error message on the matching field
     */
    private fun showError(message: String, loginError: Boolean, passwordError: Boolean) {
        // Routing is exclusive, with the login field first. Example: both flags true outside
        // confirmation marks only the login field. A login error in confirmation mode falls
        // through to the password check and, if that flag is false, to the banner.
        if (loginError && !isLoginConfirmation) {
            binding.loginLayout.error = message
        } else if (passwordError) {
            binding.passwordLayout.error = message
        } else {
            // The banner is used when neither field takes the message, such as the back-press
            // warning or an add-account failure.
            binding.loginFragmentError.text = message
            binding.loginFragmentError.makeVisible()
        }
    }

    /**
     * Clear errors
     */
    private fun clearErrors() {
        // Resets the banner and both inline errors at once, so no field-specific clearing exists.
        binding.loginFragmentError.text = ""
        binding.loginFragmentError.makeGone()
        binding.loginLayout.error = null
        binding.passwordLayout.error = null
    }

    /**
     * Asks to redirect to another app
     */
    private fun showRedirectDialog(message: String, packageName: String, appName: String) {
        // Builds an OK/Cancel dialog whose OK label includes the target app name.
        ConfirmDialog.FACTORY
                .createOkCancel(
                        context = requireContext(),
                        title = getString(StringResources.dalrera_core_ui_dialog_title),
                        message = message,
                        okText = getString(StringResources.redirect_to_app_action_open, appName),
                        cancelText = getString(android.R.string.cancel)
                )
                .apply {
                    // The dialog cannot be dismissed by back or outside touch; only the buttons
                    // close it.
                    setCancelable(false)
                    setListener(object : ConfirmDialog.ConfirmListener {
                        override fun onOkButton() {
                            // OK opens the app with the given package name, or its market page,
                            // through ActivityHelper. No action is set here for Cancel.
                            ActivityHelper.openAppOrMarket(requireActivity(), packageName)
                        }
                    })
                    show()
                }
    }

    /*****************************************************************
     * UTILS
     *****************************************************************/
    /**
     * Reading fragment arguments
     */
    private fun readArguments(arguments: Bundle?) {
        // Reading arguments
        this.login = null
        // When arguments are null, login stays null and then becomes empty, while the flag and
        // account type keep their current values.
        arguments?.let {
            // Keys must match those written by newInstance and newConfirmation; a missing
            // confirmation flag reads as false.
            this.login = it.getString("lf_kbs_l")
            this.isLoginConfirmation = it.getBoolean("lf_kbb_lc", false)
            this.accountType = it.getString("lf_kbp_dap")
        }

        // No login, set to empty
        if (this.login == null) {
            // Normalising to an empty string means the prefill step in onViewCreated always writes
            // into the login field, clearing it when no login was given.
            this.login = ""
        }
    }

    /**
     * Loads the stored accounts of the given type
     */
    private fun loadAccountsByType(accountType: String): LiveData<List<AccountRepository.ExtendedLogin<LoginAccountProvider>>> {

        // Will hold the filter provider
        val accountProvider =
                // SFR provider
                if (TextUtils.equals(accountType, getString(StringResources.account_type_sfr))) {
                    // The provider is chosen by comparing the type with two string resources. Only
                    // a match on the second resource gives the alternative provider; any other
                    // value, unknown ones included, uses the default provider.
                    DefaultLoginAccounts.ACCOUNT_SFR_DEF
                } else if (TextUtils.equals(accountType, getString(StringResources.account_type_red))) {
                    // RED provider
                    DefaultLoginAccounts.ACCOUNT_RED_DEF
                } else {
                    // Default SFR
                    DefaultLoginAccounts.ACCOUNT_SFR_DEF
                }

        // Getting accounts from the account manager
        return AccountSdk.getInstance().accountManager.getAccountsByType(arrayListOf(accountType)).map {
            // Need to be filtered
            filterAccounts(accountProvider, it)
        }
    }

    /**
     * Filtering accounts depending on the provider account type
     */
    private fun filterAccounts(
            accountProvider: LoginAccountProvider,
            accounts: List<AccountRepository.LoginAccount>?) =
            mutableListOf<AccountRepository.ExtendedLogin<LoginAccountProvider>>().let { holderList ->
                accounts?.forEach {
                    // Only accounts whose type equals the provider's account-type string are kept,
                    // and each is wrapped with that provider. A null list gives an empty result.
                    if (getString(accountProvider.accountType) == it.accountType) {
                        holderList.add(
                                AccountRepository.ExtendedLogin(
                                        it.login,
                                        accountProvider
                                )
                        )
                    }
                }
                // Sorting by login gives the dropdown a stable alphabetical order, whatever order
                // the account manager returned.
                holderList.sortedWith(AccountNameComparator()).toList()
            }

    /*****************************************************************
     * NAVIGATION
     *****************************************************************/

    /**
     * When an account item is clicked
     */
    private fun onAccountItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Getting holder
        (parent.getItemAtPosition(position) as AccountRepository.ExtendedLogin<LoginAccountProvider>).let {

            // Setting login
            binding.loginField.setText(it.login)

            // Logging and activating flow
            loginWithAccount(it.accountInfo, it.login)
        }
    }

    /**
     * Function used to handle UIState error state
     */
    private fun handleUiState(uiState: UiState) {
        // Posting analytics
        AnalyticsTracker.trackAuthenticationError(requireContext(), uiState)

        // Clearing authentication data when not confirming
        if (!isLoginConfirmation) {
            // In confirmation mode the existing authentication data is kept, so a failed re-entry
            // does not clear it.
            viewModel.cleanAuthenticationData()
        }

        // Getting the error message

        AccountTypeResolver.getErrorMessage(requireContext(), uiState).let { message ->
            (uiState as? UiState.ExceptionState)?.exception.let { e ->
                // Displaying the error
                showError(message, (e is NetworkException), (e is ServerException))
            }

            // Enabling
            setLoading(false)

            // Displaying the dialog
            if (uiState is UiState.ReadyState) {
                // User app is missing FLOW
                showRedirectDialog(
                        message = message,
                        packageName = getString(StringResources.redirect_to_sfr_app_package),
                        appName = getString(StringResources.redirect_to_sfr_app_name)
                )
            } else if (uiState is UiState.EmptyState) {
                // After the inline error, ReadyState opens a redirect dialog for one configured
                // app and EmptyState opens one for another app; other states show only the error.
                showRedirectDialog(
                        message = message,
                        packageName = getString(StringResources.redirect_to_red_app_package),
                        appName = getString(StringResources.redirect_to_red_app_name)
                )
            }
        }
    }

    /**
     * Automatic login from a stored account sends no password, only the login and the provider's
     * account type as a one-item list.
     */
    private fun loginWithAccount(accountProvider: LoginAccountProvider, login: String) {
        // Launching loading
        setLoading(true)

        // This is tracked as a separate user action from the manual login button.
        AnalyticsTracker.trackUserAction(getString(StringResources.gen8_event_user_action_login_auto))
        viewModel.login(requireContext(), login, accountTypes = listOf(getString(accountProvider.accountType))).observe(viewLifecycleOwner) {
            when (it) {
                is Outcome.Success -> {
                    // Success moves straight to activating that stored account, using the same
                    // type string passed to the login call.
                    activateAccountFlow(getString(accountProvider.accountType), login)
                }
                is Outcome.Failure -> {
                    handleUiState(it.error)
                }
            }
        }
    }

    private fun activateAccountFlow(accountType: String, login: String) {
        // Updating flow
        viewModel.activateAccount(accountType, login).observe(viewLifecycleOwner) {
            // Activation is observed on the view lifecycle, just like the login call before it.
            when (it) {
                is Outcome.Success -> {
                    // On success the host is asked to show the contact flow, and loading is not
                    // turned off here.
                    listener?.onContactRequested()
                }
                is Outcome.Failure -> {
                    // Error state
                    AuthentErrorMapper.toStringRes(it.error, false).let { resId ->
                        // Message
                        getString(resId)
                    }.let { message ->
                        // Show retryable
                        showError(message, (it.error is NetworkException), (it.error is ServerException))

                        // Disabling the progress
                        setLoading(false)

                    }
                }
            }
        }
    }

    private fun addAndActivateFlow(message: String, login: String, password: String) {
        // A null account type is sent as an empty string. The message argument is shadowed by the
        // failure lambda's own message, so failures show the mapped error instead.
        viewModel.addAndActivateAccount(accountType.orEmpty(), login, password).observe(viewLifecycleOwner) {
            when (it) {
                is Outcome.Success -> {
                    // The contact request flow is displayed
                    listener?.onContactRequested()
                }
                is Outcome.Failure -> {
                    // Error state
                    AuthentErrorMapper.toStringRes(it.error, false).let { resId ->
                        // Message
                        getString(resId)
                    }.let { message ->
                        // Show retryable
                        showError(message, loginError = false, passwordError = false)

                        // Disabling the progress
                        setLoading(false)

                    }
                }
            }
        }
    }

    /*****************************************************************
     * ACCOUNT MANAGER
     *****************************************************************/
    /**
     * Creating the login
     */
    private fun createAccountLogin(login: String, password: String) {
        // With a null account type nothing is created, and loading stays on.
        accountType?.let {
            // The account manager's createAccount result is observed on the view lifecycle; a null
            // result is ignored.
            AccountSdk.getInstance().accountManager.createAccount(
                    it, login, password
            ).observe(viewLifecycleOwner) { accountResult ->
                accountResult?.run {
                    // Creation counts as successful only when the token, the login and the account
                    // type are all non-null; then the host returns to the login screen.
                    if (token != null && this.login != null && accountType != null) {
                        // GO BACK
                        listener?.onBackToLogin()
                    } else {
                        // Displaying the message
                        (getString(ErrorHelper.buildMessage(resultType, true)) to resultType).let {
                            // Showing error, exception types 8 and 9 target the login and password fields
                            showError(
                                    it.first,
                                    (it.second == 8),
                                    (it.second == 9))

                            // Disabling
                            setLoading(false)
                        }
                    }
                }
            }
        }
    }

    /*****************************************************************
     * COMPANION
     *****************************************************************/
    companion object {
        /*****************************************************************
         * PRIVATE
         *****************************************************************/
        /**
         * Logger
         */
        private var LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(LoginFragment::class.java)

        /*****************************************************************
         * STATIC BUILDER
         *****************************************************************/

        /**
         * Creates a new login fragment
         */
        fun newInstance(
                login: String?,
                loginAccountType: String?
        ): LoginFragment {
            // Fragment
            val fragment = LoginFragment()

            // Bundle
            val args = Bundle()
            // No confirmation flag is stored, so readArguments reads false and the fragment opens
            // in normal mode with an editable login field.
            args.putString("lf_kbs_l", login)
            args.putString("lf_kbp_dap", loginAccountType)
            fragment.arguments = args

            return fragment
        }

        /**
         * Creates a new login confirmation fragment
         */
        fun newConfirmation(
                login: String?,
                loginAccountType: String
        ): LoginFragment {
            // Fragment
            val fragment = LoginFragment()

            // Bundle
            val args = Bundle()
            args.putString("lf_kbp_dap", loginAccountType)
            args.putString("lf_kbs_l", login)
            // The confirmation flag disables the login field and enables the two-press back
            // handling.
            args.putBoolean("lf_kbb_lc", true)
            fragment.arguments = args

            return fragment
        }
    }
}
