/*
 * Shows the playable records in a list, with the record passed in the arguments marked as
 * selected. createArguments stores that record in a Bundle, and onViewCreated reads it back under
 * the same key. onViewCreated then observes the fragment's own view model, keeps only playable
 * records and builds a new adapter on each emission. Each adapter gets the activity-scoped session
 * view model and whatever click listener was set at that moment. The binding exists only between
 * onCreateView and onDestroyView.
 */
package recordplayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalrera.android.tv.record.model.Record
import app.account.extensions.getParcelableCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import recordui.RecordAdapter
import recordui.RecordViewModel
import app.viewbinding.RecordListBinding
import app.records.screen.RecordsViewModel

@Suppress("RedundantVisibilityModifier")
@StabilityInferred(parameters = 0)
class RecordListFragment : Fragment() {

    companion object EntryPoint {
        /**
         * Builds the fragment arguments; the key must match the one read in onViewCreated, or no
         * record is preselected.
         */
        fun createArguments(
            /** le record original */
            record: Record
        ) = Bundle().apply {
            putParcelable("bkp_gen8_record", record)
        }

        private var LOG: Logger = LoggerFactory.getLogger(RecordListFragment::class.java)
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so the view hierarchy is not held
     * after the view is destroyed.
     */
    private var _binding: RecordListBinding? = null
    private var adapter: RecordAdapter? = null
    /**
     * Read only when setupAdapter builds an adapter, so a listener set after that reaches only
     * adapters built on later list emissions.
     */
    private var recordClickListener: RecordAdapter.RecordActionListener? = null

    /**
     * Stays null when the arguments lack the key; otherwise it becomes the selected entry of each
     * adapter.
     */
    private var record: Record? = null
    /**
     * Holds the playable records from the latest emission and is empty until the first one
     * arrives.
     */
    private var records: List<@JvmSuppressWildcards Record> = emptyList()

    /**
     * VM propre au fragment.
     */
    private val recordListViewModel by viewModels<RecordViewModel>({ this }) { RecordViewModel.getFactory() }

    /**
     * Scoped to the hosting activity, so the same instance is shared with other fragments of that
     * activity.
     */
    private val sessionViewModel by viewModels<RecordsViewModel>({ requireActivity() }) { RecordsViewModel.FACTORY }

    /* ------------------------------------------------------------------------------------------ */
    /* ---------------------------------- Private methods --------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    private fun setupAdapter() {
        // A fresh adapter replaces the old one on every emission rather than updating it in place.
        val adapter = RecordAdapter(sessionViewModel, recordClickListener, true)
        this.adapter = adapter
        adapter.updateRecords(records, record)
        // Selection is applied before the adapter is attached to the list.
        record?.let { adapter.selectRecord(it) }
        binding.list.adapter = adapter
    }

    /**
     * Throws if read outside the view's lifetime, for example after onDestroyView.
     */
    private val binding: RecordListBinding
        get() {
            return _binding!!
        }

    /* ------------------------------------------------------------------------------------------ */
    /* ------------------------------------ Public methods -------------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * Défini un nouveau listener de click sur un record.
     */
    fun setOnRecordClickListener(onRecordClickListener: RecordAdapter.RecordActionListener) {
        this.recordClickListener = onRecordClickListener
    }

    /* ------------------------------------------------------------------------------------------ */
    /* --------------------------------- View Lifecycle methods --------------------------------- */
    /* ------------------------------------------------------------------------------------------ */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = RecordListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view be collected while the fragment instance
        // itself may live on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so the record is re-read each time the view is recreated.
        arguments?.let {
            if (it.containsKey("bkp_gen8_record")) {
                this.record =
                    it.getParcelableCompat("bkp_gen8_record", Record::class.java)
            }
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // setupAdapter never reads a null binding.
        recordListViewModel.getRecordList()
            .observe(viewLifecycleOwner) { records ->
                this.records = records.filter { it.isPlayable }
                setupAdapter()
            }

        // Layout
        binding.list.layoutManager = LinearLayoutManager(context)
    }
}
