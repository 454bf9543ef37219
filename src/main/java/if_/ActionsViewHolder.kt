/*
 * Shows one row with an availability label and a button. The adapter calls bind to set the label
 * and setListener to receive clicks on the button.
 */
package if_

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.viewbinding.MyDownloadQualityParameters
import org.slf4j.LoggerFactory

class ActionsViewHolder(
    private val binding: MyDownloadQualityParameters
) : RecyclerView.ViewHolder(binding.root){

    companion object {
        private val LOG = LoggerFactory.getLogger(ActionsViewHolder::class.java)
    }

    data class Data(
        val availabilityLabel: String
    )

    interface Listener {

        fun onClick()
    }

    private var actionsData: Data? = null
    private var listener: Listener? = null

    init {
        binding.button.setOnClickListener(::onButtonClicked)
    }

    /**
     * Does nothing until setListener has run, because the click handler is wired in init before
     * any listener exists.
     */
    private fun onButtonClicked(view: View) {
        listener?.onClick()
    }

    fun bind(data: Data) {
        actionsData = data
        binding.availabilityText.text = data.availabilityLabel
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

}
