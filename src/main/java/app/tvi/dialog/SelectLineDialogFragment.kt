/*
 * Shows a full-screen bottom sheet listing the account lines passed to newInstance, with the
 * currently selected line (if any) handed to the adapter. The arguments are read in onViewCreated,
 * and the adapter is only built when both the account data and the line list are present. A tap on
 * a line that differs from the selected one logs an analytics event, asks the activity-scoped view
 * model to store it as the default line, and notifies listener. Every tap then dismisses the
 * sheet.
 */
package app.tvi.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getParcelableArrayListCompat
import app.account.extensions.getParcelableCompat
import app.activityhelper.AnalyticsTracker
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import app.sheet.FullscreenBottomSheet
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOG: Logger = LoggerFactory.getLogger(SelectLineDialogFragment::class.java)

/**
 * These keys are shared by newInstance and readArguments, so a key changed in one place must be
 * changed in the other.
 */
private const val ARG_DATA = "bkp.ad"
private const val ARG_LINES = "bkp.al"
private const val ARG_SELECTED = "bkp.sal"

class SelectLineDialogFragment : FullscreenBottomSheet() {

    companion object {

        fun newInstance(
            accountData: AccountData,
            accountLines: List<AccountLine>,
            selectedAccountLine: AccountLine? = null
        ): SelectLineDialogFragment {
            val fragment = SelectLineDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(ARG_DATA, accountData)
                // Bundle only accepts an ArrayList, so the list is copied into one.
                putParcelableArrayList(ARG_LINES, ArrayList(accountLines))
                // When no line is selected the key is left out, and readArguments then yields null
                // for it.
                selectedAccountLine?.let {
                    putParcelable(ARG_SELECTED, it)
                }
            }
            return fragment
        }
    }

    /**
     * The view model is scoped to the hosting activity, so a save it has launched is not cancelled
     * when this sheet is dismissed.
     */
    private val viewModel: SelectLineDialogViewModel by activityViewModels {
        SelectLineDialogViewModel.factory
    }

    /**
     * Held only in a plain field and not in the arguments, so after the fragment is recreated it
     * stays null until the caller sets it again.
     */
    var listener: SelectLineListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(LayoutResources.fragment_tvi_select_line, container, false)

    override fun onDetach() {
        super.onDetach()
        // Drops the adapter's reference to the click handler, which captures this fragment.
        adapter?.setClickListener(null)
    }

    private var adapter: AccountAdapter? = null
    private var accountData: AccountData? = null
    private var accountLines: List<AccountLine>? = null
    private var selectedAccountLine: AccountLine? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(Ids.line_list)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(requireContext())
        }

        AnalyticsTracker.logInfo(getString(StringResources.view_tvi_select_line), null)

        readArguments()
        val accountData = this.accountData
        val accountLines = this.accountLines
        // If either argument is missing, the list is left without an adapter and shows nothing.
        if (accountData != null && accountLines != null) {
            adapter = AccountAdapter(accountData, accountLines, selectedAccountLine).apply {
                setClickListener(object : AccountAdapter.OnAccountLineClickListener {
                    override fun onAccountLineClick(accountData: AccountData, accountLine: AccountLine) {
                        // Uses equals on AccountLine. With no selected line, any tap counts as a
                        // new choice; tapping the already selected line skips straight to dismiss.
                        if (accountLine != this@SelectLineDialogFragment.selectedAccountLine) {
                            val category = getString(StringResources.event_tvi_select_new_line)
                            // A line with no type is reported as "unknown".
                            AnalyticsTracker.trackKeyEvent(category, accountLine.type?.name ?: "unknown")
                            viewModel.setTviDefaultAccountLine(requireContext(), accountLine)
                            listener?.onSelected(accountData, accountLine)
                        }
                        dismiss()
                    }
                })
            }
            view.findViewById<RecyclerView>(Ids.line_list)?.adapter = adapter
        }
    }

    private fun readArguments() {
        // Without arguments all three fields stay null.
        arguments?.let { bundle ->
            accountData = bundle.getParcelableCompat(ARG_DATA, AccountData::class.java)
            accountLines = bundle.getParcelableArrayListCompat(ARG_LINES, AccountLine::class.java)
            selectedAccountLine = bundle.getParcelableCompat(ARG_SELECTED, AccountLine::class.java)
        }
    }
}
