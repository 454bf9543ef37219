package if_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.extensions.getParcelableCompat
import app.extension.makeGone
import app.extension.makeVisible
import app.model.Outcome
import app.detail.PlayerHostFragment
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.normeren.R
import recordplayer.RecordPlayerFragment
import recordui.RecordAdapter
import recordui.RecordViewModel

/**
 * The detail of a recording, opened by FipActivity: the player of the recording when it can be
 * watched (with the other recordings under it), its title, and its details (synopsis, casting,
 * availability) with the actions the recorder offers on it.
 */
class RecordFipFragment : PlayerHostFragment(), RecordAdapter.RecordActionListener, RecordDetailsAdapter.Listener {

    /**
     * The arguments of the fragment: a whole record, or only the id of a recording, which is then
     * read from the records known locally.
     */
    companion object ARGUMENTS {
        private const val KEY_RECORD = "bkp_record"
        private const val KEY_RECORDING_ID = "bks_recording_id"
        private const val TAG_PLAYER = "record_player"

        fun recordArguments(record: Record): Bundle = Bundle().apply {
            putParcelable(KEY_RECORD, record)
        }

        fun recordingArguments(recordingId: String): Bundle = Bundle().apply {
            putString(KEY_RECORDING_ID, recordingId)
        }

        /**
         * True when both argument sets name the same recording.
         */
        fun sameArguments(first: Bundle?, second: Bundle?): Boolean {
            val firstId = first?.recordingId()
            return firstId != null && firstId == second?.recordingId()
        }

        private fun Bundle.recordingId(): String? =
            getParcelableCompat(KEY_RECORD, Record::class.java)?.recordingId ?: getString(KEY_RECORDING_ID)
    }

    private val viewModel by viewModels<RecordViewModel>({ requireActivity() }) { RecordViewModel.getFactory() }

    private val detailsAdapter = RecordDetailsAdapter(this)

    private var record: Record? = null
    private var playerContainer: View? = null
    private var titleView: TextView? = null
    private var detailsData: LiveData<*>? = null

    override fun createDetailsArguments(): Bundle? = arguments

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.record_fip_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerContainer = view.findViewById(R.id.record_fip_player)
        titleView = view.findViewById(R.id.record_fip_title)
        view.findViewById<RecyclerView>(R.id.record_fip_details)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = detailsAdapter
        }
        val given = arguments?.getParcelableCompat(KEY_RECORD, Record::class.java)
        if (given != null) {
            showRecord(given)
        } else {
            arguments?.getString(KEY_RECORDING_ID)?.let { recordingId ->
                viewModel.getRecord(recordingId).observe(viewLifecycleOwner) { found ->
                    found?.let { showRecord(it) }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playerContainer = null
        titleView = null
    }

    private fun showRecord(record: Record) {
        this.record = record
        titleView?.text = record.title
        detailsAdapter.bind(requireContext(), record)
        detailsData?.removeObservers(viewLifecycleOwner)
        val details = viewModel.getRecordDetails(record)
        detailsData = details
        details.observe(viewLifecycleOwner) { outcome ->
            // Without details the record's own synopsis and data are shown.
            detailsAdapter.bindDetails(requireContext(), record, (outcome as? Outcome.Success)?.value)
        }
        if (record.isPlayable) {
            showPlayer(record)
        } else {
            playerContainer?.makeGone()
        }
    }

    private fun showPlayer(record: Record) {
        val player = childFragmentManager.findFragmentByTag(TAG_PLAYER) as? RecordPlayerFragment
        if (player == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.record_fip_player, RecordPlayerFragment().apply {
                    arguments = RecordPlayerFragment.createArguments(record)
                }, TAG_PLAYER)
                .commit()
        } else {
            player.setRecord(record)
        }
        playerContainer?.makeVisible()
    }

    /**
     * The end of the recording was reached: the paused player stays on screen.
     */
    fun setPlayerVisible() {
        playerContainer?.makeVisible()
    }

    /**
     * A recording picked in the list under the player, or watched from the action sheet, is
     * shown and played here.
     */
    override fun onWatch(record: Record) {
        showRecord(record)
    }

    override fun onWatchRecord(record: Record) {
        showRecord(record)
    }

    override fun onDelete(record: Record) {
        showRecordActionDialog(record)
    }

    /**
     * The availability row of the details opens the actions on the recording.
     */
    override fun onClick() {
        record?.let { showRecordActionDialog(it) }
    }

    /**
     * The close item of the menu: the screen is closed, the player session with it; without
     * [force] only this detail is left.
     */
    fun requestClose(force: Boolean) {
        if (force || parentFragmentManager.backStackEntryCount == 0) {
            requireActivity().finish()
        } else {
            parentFragmentManager.popBackStack()
        }
    }
}
