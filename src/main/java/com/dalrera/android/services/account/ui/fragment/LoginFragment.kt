/*
 * A login screen fragment for one account provider. The companion builders pack the provider,
 * login and flags into a Bundle, and onViewCreated unpacks them through readArguments, then binds
 * the provider's logo, title, links and alternative providers. Login, status-check and suggestion
 * requests go to AccountSdk's account manager, and their results are observed on
 * viewLifecycleOwner. Each login result passes through handleLoginResult, which either shows an
 * error on emailLayout or hands login, account type and token to the host's LoginAccountListener.
 * Views are only reachable between onCreateView and onDestroyView, and the listener only between
 * onAttach and onDetach, so callbacks reach both through null-safe calls.
 */
package com.dalrera.android.services.account.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import sdk.account.AccountSdk
import accounts.ui.AccountProviderAdapter
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import ui.binding.LoginBinding
import app.account.AccountErrorMessages
import app.account.extensions.getParcelableArrayListCompat
import app.account.extensions.getParcelableCompat
import app.login.ui2.LoginLinkHelper
import app.account.ui2.LoginAccountListener
import app.account.ui2.LoginLinkListener
import org.slf4j.LoggerFactory
import resources.ColorIds
import app.account.ui.DrawableIds
import resources.GuideScreen
import app.account.ui.LayoutIds
import ui.ColorUtil
import app.model.Outcome
import java.util.ArrayList

/**
 * Implements LoginLinkListener so that links picked from the help text, delivered back as fragment
 * results, are handled by onLoginLinkSelected.
 */
open class LoginFragment : Fragment(), LoginLinkListener {

    companion object {

        private val logger = LoggerFactory.getLogger(LoginFragment::class.java)

        /* ------------------------------------------------------- */
        /** region Keys */
        private const val KEY_ACCOUNT_PROVIDER: String = "lf_kbp_dap"
        /**
         * Argument keys shared by the two builders and readArguments; a key missing from the
         * bundle reads back as null for the strings and lists and as false for the booleans.
         */
        private const val KEY_ACCOUNT_PROVIDER_LIST: String = "lf_kbp_aapl"
        private const val KEY_LOGIN: String = "lf_kbs_l"
        private const val KEY_LOGIN_CHECKED: String = "lf_kbb_lc"
        /**
         * Written only by createDisconnectArguments; it drives secondaryButton visibility and,
         * when no provider is present, buttonBar visibility.
         */
        private const val KEY_SHOW_DISCONNECT_BUTTON: String = "lf_kbb_lcd"
        private const val KEY_LOGIN_SUGGESTION: String = "lf_kbb_ls"
        /**
         * endregion
         */

        /* ------------------------------------------------------- */
        /** region Companion Static builders methods */
        /**
         * Create the login arguments
         */
        fun createArguments(
            accountProvider: LoginAccountProvider,
            login: String?,
            accountProviderList: List<LoginAccountProvider>?,
            activateLoginSuggestion: Boolean
        ): Bundle {
            // No KEY_LOGIN_CHECKED is written here, so readArguments leaves loginChecked false:
            // the login stays editable and submitting calls updateAccount.
            return Bundle().apply {
                putParcelable(KEY_ACCOUNT_PROVIDER, accountProvider)
                putString(KEY_LOGIN, login)
                // The list is copied into an ArrayList because putParcelableArrayList requires
                // one; a null list omits the key, so the provider list is later hidden.
                accountProviderList?.let { list ->
                    putParcelableArrayList(KEY_ACCOUNT_PROVIDER_LIST, ArrayList(list))
                }
                putBoolean(KEY_LOGIN_SUGGESTION, activateLoginSuggestion)
            }
        }

        /**
         * Create arguments for an already checked login
         */
        fun createDisconnectArguments(
            accountProvider: LoginAccountProvider,
            login: String,
            showDisconnectButton: Boolean = false
        ): Bundle {
            // Marks the login as already checked, so the login field is shown read-only, the
            // primary button uses checkedLoginButtonText and submitting calls createAccount; no
            // provider list or suggestion flag is written.
            return Bundle().apply {
                putParcelable(KEY_ACCOUNT_PROVIDER, accountProvider)
                putString(KEY_LOGIN, login)
                putBoolean(KEY_LOGIN_CHECKED, true)
                putBoolean(KEY_SHOW_DISCONNECT_BUTTON, showDisconnectButton)
            }
        }
        /**
         * endregion
         */
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; asynchronous observers and listeners reach
     * views through it so they do nothing once it is null.
     */
    private var binding: LoginBinding? = null

    /**
     * Filled by readArguments from the fragment arguments; login is normalised to an empty string
     * when absent.
     */
    private var login: String? = null
    private var accountProvider: LoginAccountProvider? = null
    private var accountProviders: List<LoginAccountProvider>? = null
    /**
     * True only for bundles built by createDisconnectArguments; it makes the login read-only and
     * selects createAccount over updateAccount.
     */
    private var loginChecked: Boolean = false
    private var showDisconnectButton: Boolean = false
    private var loginSuggestion: Boolean = false

    /**
     * Created in onViewCreated and fed by showProviderList.
     */
    private var providerAdapter: AccountProviderAdapter? = null

    /**
     * The host context cast in onAttach; every outgoing event (dialog, error, provider change,
     * cancel) goes through it.
     */
    private var listener: LoginAccountListener? = null

    /**
     * Whether the login field may be edited; setLoading(false) restores accountInput to this value
     * rather than to true, so a read-only login stays disabled after loading.
     */
    private var inputEnabled = true

    /* ------------------------------------------------------- */
    /** region Implementation */

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement LoginAccountListener, otherwise attaching fails at once instead
        // of losing events later.
        if (context is LoginAccountListener) {
            this.listener = context
        } else {
            throw IllegalArgumentException("Activity should implements ${LoginAccountListener::class.java.name}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        val binding = LoginBinding.inflate(inflater, container, false)
        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are detached so the views stop calling back into this fragment's lambdas once
        // its view is gone.
        binding?.run {
            accountInput.removeTextChangedListener(textWatcher)
            accountInput.onItemClickListener = null

            emailInput.removeTextChangedListener(textWatcher)
            rememberCheckBox.setOnCheckedChangeListener(null)
            helpText.setOnClickListener(null)
            errorText.setOnClickListener(null)
            primaryButton.setOnClickListener(null)
            secondaryButton.setOnClickListener(null)
        }

        // After this, binding-based code in late callbacks becomes a no-op.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference stops events from reaching a host the fragment has left.
        this.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setLoading(false) runs before readArguments, while inputEnabled is still true; setLogin
        // later applies the real editable state directly to accountInput.
        binding?.run {

            // Init Login Input
            accountInput.addTextChangedListener(textWatcher)
            accountInput.onItemClickListener = itemClickListener

            // Init Password Input
            emailInput.addTextChangedListener(textWatcher)

            // Init password visibility Checkbox
            rememberCheckBox.isChecked = false
            // Toggles masking of the emailInput text: checked shows plain text, unchecked restores
            // the password transformation.
            rememberCheckBox.setOnCheckedChangeListener { _, isChecked ->
                val editText = emailInput

                // Selection is saved and restored so that swapping the transformation method does
                // not move the cursor.
                val selectionStart = editText.selectionStart
                val selectionEnd = editText.selectionEnd

                editText.transformationMethod = if (isChecked) null else PasswordTransformationMethod.getInstance()

                editText.setSelection(selectionStart, selectionEnd)
            }

            // Init cancel button
            errorText.setOnClickListener { onCancel() }

            // Init login Button
            primaryButton.setOnClickListener(loginClickListener)

            // Init alternate Button
            secondaryButton.setOnClickListener { onRecoveryRequest() }

            // Resume default state
            setLoading(false)

            // Init colors
            val colorUtil = ColorUtil
            // One tint list colours the logo, the background image and the title alike.
            val tintList = colorUtil.resolveColorStateList(view.context, ColorIds.tint)
            ImageViewCompat.setImageTintList(logoView, tintList)
            ImageViewCompat.setImageTintList(backgroundView, tintList)
            titleText.setTextColor(tintList)

            // Init provider list
            providerAdapter = AccountProviderAdapter(providerClickListener)
            // Vertical list of the other providers the user can switch to, filled by
            // showProviderList.
            accountList.apply {
                layoutManager = LinearLayoutManager(context)
                itemAnimator = DefaultItemAnimator()
                adapter = providerAdapter
            }

            // Read arguments
            readArguments(arguments)

            // Check the login once the account input loses focus
            accountInput.setOnFocusChangeListener { _, hasFocus ->
                accountInput.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

                // The trailing drawable is cleared on every focus change, so a stale valid-login
                // icon disappears while editing. On focus loss the spaces are stripped, for
                // example "jo hn" becomes "john", and the status check runs only for a non-empty
                // result.
                if (!hasFocus) {
                    val login = accountInput.text.toString().replace(" ", "")
                    if (!TextUtils.isEmpty(login)) {

                        // Without a provider there is no account type to check against, so nothing
                        // happens.
                        accountProvider?.let { accountProvider ->
                            val accountType = getString(accountProvider.accountType)
                            checkAccountStatus(accountType, login)
                        }
                    }
                }
            }

            // Bind provider
            accountProvider?.let { accountProvider ->

                updateProviders(accountProvider, accountProviders)

                // Init suggestion
                if (loginSuggestion) {
                    // The progress bar stays visible until AccountSuggestionCallback receives a
                    // non-null list; the callback holds the binding directly.
                    progressBar.visibility = View.VISIBLE
                    AccountSdk.getInstance().accountManager.getAccountTypes(getString(accountProvider.accountType))
                        .observe(viewLifecycleOwner, Observer(AccountSuggestionCallback(this)))
                }
            } ?: run {
                // With no provider, neither the provider list nor the suggestion request is set
                // up, and the button bar is shown only when the disconnect button was requested.
                buttonBar.visibility = if (showDisconnectButton) View.VISIBLE else View.GONE
            }

            // A checked login is shown but cannot be edited.
            setLogin(login, !loginChecked)

            // The primary button label follows loginChecked, which matches the create or update
            // call made in login.
            primaryButton.setText(if (loginChecked) GuideScreen.checkedLoginButtonText else GuideScreen.loginButtonText)
            secondaryButton.visibility = if (showDisconnectButton) View.VISIBLE else View.GONE

        }
    }

    /**
     * endregion
     */

    /* ------------------------------------------------------- */
    /** region LoginLinkListener */

    override fun onLoginLinkSelected(loginLink: LoginAccountProvider.LoginLink) {

        // With no listener attached, the link is ignored.
        listener?.apply {
            // Interaction codes other than the three handled here are ignored.
            when (loginLink.interaction) {
                // Choice list
                0 -> {
                    // Delegates the choice dialog to the listener, passing the link and array text
                    // resources.
                    showChoices(loginLink.linkRes, loginLink.arrayTextRes)
                }
                // Switch to the provider login
                1 -> {
                    // Passes the currently typed login along, so the user does not retype it after
                    // switching providers.
                    accountProvider?.let { accountProvider ->
                        onProviderSelected(accountProvider, binding?.accountInput?.text?.toString().orEmpty())
                    }
                }
                // URL
                2 -> {
                    // The link's urlRes string is resolved and handed to the listener's onError.
                    onError(getString(loginLink.urlRes))
                }
            }
        }
    }

    /**
     * endregion
     */

    /* ------------------------------------------------------- */
    /** region Internal methods */

    open fun onCancel() {
        // Do nothing
    }

    /**
     * The secondary button forwards to the listener's onCancel, while errorText calls this
     * fragment's own open onCancel.
     */
    private fun onRecoveryRequest() {
        listener?.onCancel()
    }

    private fun setLogin(login: CharSequence?, canEdit: Boolean) {
        // Stored so later setLoading(false) calls keep the same editable state.
        inputEnabled = canEdit

        binding?.let { binding ->
            binding.accountInput.apply {
                setText(login)
                isEnabled = canEdit
                // When not focusable, the field cannot take focus, so the focus-loss status check
                // never runs for a fixed login.
                isFocusable = canEdit
            }
        }
    }

    /**
     * While loading, inputs are disabled and the primary button is replaced by the loading bar, so
     * a second submit cannot start.
     */
    private fun setLoading(value: Boolean) {
        binding?.run {
            if (value) {
                loadingBar.visibility = View.VISIBLE
                primaryButton.visibility = View.GONE
                accountInput.isEnabled = false
                emailInput.isEnabled = false
                rememberCheckBox.isEnabled = false
            } else {
                loadingBar.visibility = View.GONE
                primaryButton.visibility = View.VISIBLE
                // Restores the login field to its argument-driven state, not unconditionally
                // enabled.
                accountInput.isEnabled = inputEnabled
                emailInput.isEnabled = true
                rememberCheckBox.isEnabled = true
            }
        }
    }

    // Internal method bind dialog to the specified provider

    private fun bindProvider(accountProvider: LoginAccountProvider) {
        // Shows or hides the logo, title, links and background that the provider optionally
        // defines; each missing optional value hides its view.
        binding?.let { binding ->

            binding.closeIcon.let { imageView ->
                accountProvider.bigLogoResId?.let { bigLogoId ->
                    imageView.visibility = View.VISIBLE
                    imageView.setImageResource(bigLogoId)
                } ?: run {
                    imageView.visibility = View.GONE
                }
            }

            binding.forgotText.let { textView ->
                accountProvider.titleResId?.let { titleId ->
                    textView.setText(titleId)
                    textView.visibility = View.VISIBLE
                } ?: run {
                    // Text is cleared as well as hidden, so a previous provider's title does not
                    // linger.
                    textView.text = null
                    textView.visibility = View.GONE
                }
            }

            // parentFragmentManager throws when the fragment is not added, so link binding is
            // skipped in that case.
            if (isAdded) {
                // The result listener is tied to viewLifecycleOwner, so it is removed with the
                // view; a result carrying a LoginLink is routed to onLoginLinkSelected.
                parentFragmentManager.setFragmentResultListener(
                    "ld_rc_ll", viewLifecycleOwner,
                    FragmentResultListener { _, result ->
                        result.getParcelable<LoginAccountProvider.LoginLink>("brk_ll")?.let { data ->
                            onLoginLinkSelected(data)
                        }
                    })

                LoginLinkHelper.bindLoginLinks(parentFragmentManager, binding.helpText, accountProvider.loginLinkList)
            }

            // The container background changes only when the provider defines a colour; otherwise
            // the layout default stays.
            accountProvider.dialogBackgroundColorResId?.let { colorId ->
                binding.container.setBackgroundResource(colorId)
            }

        }
    }

    /**
     * Shows every other provider. For example, with list [A, B, C] and current B, the result is
     * [A, C]. With [B] or null, the list is empty and therefore hidden. Removal relies on
     * LoginAccountProvider equality.
     */
    private fun updateProviders(accountProvider: LoginAccountProvider, accountProviders: List<LoginAccountProvider>?) {
        bindProvider(accountProvider)

        val list = arrayListOf<LoginAccountProvider>()
        accountProviders?.let {
            list.addAll(it)
            list.remove(accountProvider)
        }

        showProviderList(list)
    }

    private fun showProviderList(accountProviders: List<LoginAccountProvider>?) {
        binding?.let { binding ->
            val visible = accountProviders != null && accountProviders.isNotEmpty()

            // The button bar and the list appear together only when at least one alternative
            // exists.
            if (visible) {
                binding.buttonBar.visibility = View.VISIBLE
                binding.accountList.visibility = View.VISIBLE
                providerAdapter?.setAccountProviders(accountProviders.orEmpty())
                // A full refresh, since the whole list is replaced.
                providerAdapter?.notifyDataSetChanged()
            } else {
                binding.buttonBar.visibility = View.GONE
                binding.accountList.visibility = View.GONE
            }
        }
    }

    /**
     * Any edit in either field clears both field errors, before the change is applied.
     */
    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            this@LoginFragment.clearErrors()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Do nothing
        }

        override fun afterTextChanged(s: Editable) {
            // Do nothing
        }
    }

    // OnItemClickListener on the account suggestion list

    private val itemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        val login = parent.getItemAtPosition(position) as String?
        if (login != null) {
            // Picking a suggestion logs in with that login alone, without a password, through
            // checkLoginSuggestion.
            accountProvider?.let { accountProvider ->
                checkLoginSuggestion(accountProvider, login)
            }
        }
    }

    /**
     * passwordLayout holds the login error and emailLayout the password or result error, matching
     * the click listener.
     */
    private fun clearErrors() {
        binding?.run {
            passwordLayout.error = null
            emailLayout.error = null
        }
    }

    private fun checkAccountStatus(
        accountType: String,
        login: String
    ) {
        // Each focus loss starts a new check, and each result is observed until the view is
        // destroyed.
        val wsData = AccountSdk.getInstance().accountManager.checkLogin(accountType, login)
        wsData.observe(viewLifecycleOwner, Observer { outcome ->
            val icon = if (outcome is Outcome.Success && outcome.value) {
                DrawableIds.validLoginIcon
            } else {
                0
            }

            binding?.accountInput?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)

        })
    }

    private fun checkLoginSuggestion(accountProvider: LoginAccountProvider, login: String) {
        // Loading stays on until a non-null result arrives.
        setLoading(true)

        val accountRepository = AccountSdk.getInstance().accountManager
        val providerAccountType = getString(accountProvider.accountType)
        accountRepository
            .loginAccount(providerAccountType, login)
            .observe(viewLifecycleOwner, Observer { it?.let { result ->
                setLoading(false)
                // create is false, so error messages are chosen as for a non-creating login.
                handleLoginResult(result.login, result.accountType, result.token, result.resultType, false)
            } })
    }

    // OnClickListener used to validate the inputs and log in

    private val loginClickListener = View.OnClickListener { v ->
        binding?.run {
            // Both checks always run, so empty login and password errors can show together; for
            // example, an empty login and "   " as password are both flagged.
            var hasErrors = false

            // Spaces are stripped from the login, and a password of only spaces counts as empty.
            // passwordLayout carries the login error and emailLayout the password error.
            val login = accountInput.text.toString().replace(" ", "")
            // The password is sent as typed; stripping is used only for the emptiness test.
            val password = emailInput.text.toString()
            if (TextUtils.isEmpty(login)) {
                passwordLayout.error = v.context.getString(GuideScreen.emptyLoginError)
                hasErrors = true
            }
            if (TextUtils.isEmpty(password.replace(" ", ""))) {
                emailLayout.error = v.context.getString(GuideScreen.emptyPasswordError)
                hasErrors = true
            }

            // The request is sent only when both fields pass and a provider exists.
            if (!hasErrors) {
                accountProvider?.let { accountProvider ->
                    login(accountProvider, login, password)
                }
            }
        }
    }

    /**
     * The login and provider fields are reset first, but the three flags are assigned only when a
     * bundle exists.
     */
    private fun readArguments(arguments: Bundle?) {
        login = null
        accountProvider = null
        accountProviders = null

        arguments?.let { bundle ->
            login = bundle.getString(KEY_LOGIN)
            accountProvider = bundle.getParcelableCompat(KEY_ACCOUNT_PROVIDER, LoginAccountProvider::class.java)
            accountProviders = bundle.getParcelableArrayListCompat(KEY_ACCOUNT_PROVIDER_LIST, LoginAccountProvider::class.java)
            loginChecked = bundle.getBoolean(KEY_LOGIN_CHECKED, false)
            showDisconnectButton = bundle.getBoolean(KEY_SHOW_DISCONNECT_BUTTON, false)
            loginSuggestion = bundle.getBoolean(KEY_LOGIN_SUGGESTION, false)
        }

        // An empty string keeps setLogin and later text handling off null.
        if (login == null) {
            login = ""
        }
    }

    /**
     * The fragment does not rebind itself here; the chosen provider and the full list go to the
     * listener.
     */
    private val providerClickListener = object : AccountProviderAdapter.OnProviderClickListener {
        override fun onProviderClick(accountProvider: LoginAccountProvider) {
            listener?.onProvidersUpdated(accountProvider, accountProviders.orEmpty())
        }
    }

    private fun login(accountProvider: LoginAccountProvider, login: String, password: String) {
        setLoading(true)

        // An already checked login creates the account, and otherwise the existing one is updated;
        // the same flag is passed as create to handleLoginResult.
        if (loginChecked) {
            AccountSdk.getInstance().accountManager
                .createAccount(getString(accountProvider.accountType), login, password)
                .observe(viewLifecycleOwner, Observer {
                    // Null emissions are ignored, so the loading state persists until a real
                    // result arrives.
                    it?.let { result ->
                        setLoading(false)
                        handleLoginResult(result.login, result.accountType, result.token, result.resultType, true)
                    }
                })
        } else {
            AccountSdk.getInstance().accountManager
                .updateAccount(getString(accountProvider.accountType), login, password)
                .observe(viewLifecycleOwner, Observer {
                    it?.let { result ->
                        setLoading(false)
                        handleLoginResult(result.login, result.accountType, result.token, result.resultType, false)
                    }
                })
        }
    }

    /**
     * A result missing any of login, account type or token counts as failure; resultType and
     * create pick the message shown under emailLayout.
     */
    private fun handleLoginResult(login: String?, accountType: String?, token: String?,
                                  resultType: Int, create: Boolean) {
        if (login == null || accountType == null || token == null) {
            binding?.emailLayout?.error = getString(AccountErrorMessages.getErrorStringRes(resultType, create))
        } else {
            // On success the listener receives the three values and the fragment itself changes
            // nothing.
            listener?.showDialog(login, accountType, token)
        }
    }

    /**
     * endregion
     */

    // AccountSuggestionCallback used to fill the login suggestion dropdown

    private class AccountSuggestionCallback(private val binding: LoginBinding): Function1<List<String>?, Unit> {

        /**
         * A null list leaves the progress bar visible. A non-null one, even if empty, hides it and
         * becomes the accountInput dropdown using the suggestionItem layout.
         */
        override fun invoke(accountTypes: List<String>?) {
            accountTypes?.let {
                binding.progressBar.visibility = View.GONE
                val adapter = ArrayAdapter(
                    binding.progressBar.context, LayoutIds.suggestionItem, accountTypes)
                binding.accountInput.setAdapter(adapter)
            }
        }

    }


}
