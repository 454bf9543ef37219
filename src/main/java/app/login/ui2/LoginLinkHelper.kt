/*
 * Binds a login-link button to a list of links and delivers the chosen link as a fragment result,
 * either straight from the button or from a bottom sheet that lists them all. Both paths post the
 * link under the same request key and bundle key, so one result listener on the fragment manager
 * handles either case. The sheet receives its list through fragment arguments, so it is rebuilt
 * from them when the dialog is recreated.
 */
package app.login.ui2

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.ui2.LoginLinkListener
import app.login.ui.LoginLinkAdapter
import com.dalrera.android.services.account.ui.model.LoginAccountProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.slf4j.LoggerFactory

object LoginLinkHelper {

    private val logger = LoggerFactory.getLogger(LoginLinkHelper::class.java)

    /**
     * Hides the button when there is no link, opens the only link directly,
     * or lets the user pick one from a bottom sheet when there are several.
     */
    @JvmStatic
    fun bindLoginLinks(
        fragmentManager: FragmentManager,
        linkButton: TextView,
        loginLinkList: List<LoginAccountProvider.LoginLink>
    ) {
        when (loginLinkList.size) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            0 -> linkButton.visibility = View.INVISIBLE
            1 -> {
                linkButton.visibility = View.VISIBLE
                val link = loginLinkList[0]
                linkButton.setText(link.linkRes)
                linkButton.setOnClickListener {
                    onLinkClicked(link, fragmentManager, it)
                }
            }
            else -> {
                linkButton.visibility = View.VISIBLE
                // No text is set on this path, so the button keeps whatever text it already had.
                linkButton.setOnClickListener {
                    showLinkSheet(loginLinkList, fragmentManager, it)
                }
            }
        }
    }

    private fun onLinkClicked(
        loginLink: LoginAccountProvider.LoginLink,
        fragmentManager: FragmentManager,
        view: View
    ) {
        // If no listener is registered for this request key yet, the fragment manager holds the
        // result until one is, and a later result on the same key replaces it.
        fragmentManager.setFragmentResult(
            "ld_rc_ll",
            Bundle().apply {
                putParcelable("brk_ll", loginLink)
            }
        )
    }

    private fun showLinkSheet(
        loginLinkList: List<LoginAccountProvider.LoginLink>,
        fragmentManager: FragmentManager,
        view: View
    ) {
        // The sheet posts through its parentFragmentManager, which is the manager it is shown on
        // here, so its result reaches the same listeners as the single-link path.
        LoginLinkSheet.newInstance(loginLinkList).show(fragmentManager, "")
    }

    class LoginLinkSheet : BottomSheetDialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = super.onCreateDialog(savedInstanceState)

            // The list is built in code and set as the dialog's whole content view.
            RecyclerView(requireContext(), null).apply {
                layoutManager =
                    LinearLayoutManager(context)
                adapter = LoginLinkAdapter(
                    arguments?.getParcelableArrayList(BUNDLE_KEY_LOGIN_LINK_LIST) ?: arrayListOf(),
                    object : LoginLinkListener {
                        override fun onLoginLinkSelected(loginLink: LoginAccountProvider.LoginLink) {
                            // parentFragmentManager throws when the fragment is no longer
                            // attached, so the result is posted only while it is added.
                            if (isAdded) {
                                parentFragmentManager.setFragmentResult(
                                    "ld_rc_ll",
                                    Bundle().apply {
                                        putParcelable("brk_ll", loginLink)
                                    }
                                )
                            }
                            // The sheet closes whether or not the result was posted.
                            dialog.dismiss()
                        }
                    }
                )
            }.also {
                dialog.setContentView(it)
            }

            return dialog
        }

        companion object LoginLinkSheetFactory {

            private const val BUNDLE_KEY_LOGIN_LINK_LIST = "ld_bkp_lll"

            fun newInstance(loginLinkList: List<LoginAccountProvider.LoginLink>) =
                LoginLinkSheet().apply {
                    arguments = Bundle().apply {
                        // Bundle stores parcelable lists only as ArrayList, so the given list is
                        // copied into one.
                        putParcelableArrayList(BUNDLE_KEY_LOGIN_LINK_LIST, ArrayList(loginLinkList))
                    }
                }
        }
    }
}
