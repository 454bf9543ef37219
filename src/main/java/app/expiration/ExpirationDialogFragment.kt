/*
 * Shows a dialog that tells the user how many days records are kept and lets them approve removing
 * them. The day count travels in the arguments bundle and is formatted into the message once the
 * view exists. Pressing close asks the activity-scoped RecordsExpirationViewModel to remove all
 * records only when the checkbox is ticked. It then calls the host's DismissListener and
 * dismisses.
 */
package app.expiration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.activityhelper.AnalyticsTracker
import app.glide.StringResources
import org.slf4j.LoggerFactory
import app.sheet.StyledDialogFragment
import app.viewbinding.ExpirationDialogBinding

class ExpirationDialogFragment : StyledDialogFragment() {
    companion object {
        private val logger = LoggerFactory.getLogger(ExpirationDialogFragment::class.java)
        private const val ARG_DAYS_KEPT = "howManyDaysRecordsAreKept"

        /**
         * The number of days goes through the arguments bundle so it is restored when the
         * fragment is recreated; the close listener is set by the host.
         */
        fun newInstance(howManyDaysRecordsAreKept: Int): ExpirationDialogFragment {
            val fragment = ExpirationDialogFragment()
            val args = Bundle()
            args.putInt(ARG_DAYS_KEPT, howManyDaysRecordsAreKept)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * requireArguments throws when no arguments bundle was set, and a missing key reads as 0.
     */
    private val howManyDaysRecordsAreKept: Int get() = requireArguments().getInt(ARG_DAYS_KEPT)

    private var _binding: ExpirationDialogBinding? = null
    /**
     * Null before onCreateView and after onDestroyView, so any access then throws.
     */
    private val binding: ExpirationDialogBinding get() = _binding!!
    private val viewModel: RecordsExpirationViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordsExpirationViewModel.factory }
    )

    /**
     * Not kept in the arguments, so a recreated dialog has no listener until the host sets it
     * again.
     */
    private var closeListener: DismissListener? = null

    fun setCloseListener(listener: DismissListener?) {
        this.closeListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back press and outside touches cannot dismiss the dialog, so the close button is the
        // only way out.
        isCancelable = false
        _binding = ExpirationDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.trackScreen(getString(StringResources.recordsExpirationApproval))

        binding.message.setText(getString(StringResources.recordsExpirationMessage, howManyDaysRecordsAreKept))
        binding.closeButton.setOnClickListener {
            if (binding.checkBox.isChecked) {
                viewModel.approveRecordsExpiration()
            }
            closeListener?.onClose()
            dismiss()
        }
    }
}
