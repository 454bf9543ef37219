/*
 * Shows each entry of a DownloadMediaQualityList as a clickable row and forwards a tap, together
 * with the MediaStream given at construction, to an optional DownloadQualityListener.
 * setDownloadQualities replaces the whole list and redraws every row. Each holder keeps the
 * quality it last bound, so its click handler reports that value, and recycling removes the
 * handler.
 */
package app.content.select

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadMediaQuality
import app.download.DownloadMediaQualityList
import app.download.DownloadQuality
import app.glide.StringResources
import app.viewbinding.DownloadQualityItemBinding
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

class DownloadQualityAdapter(val listener: DownloadQualityListener?, val mMediaStream: MediaStream) : RecyclerView.Adapter<DownloadQualityAdapter.QualityViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DownloadQualityAdapter::class.java)
    }

    /**
     * Replaced as a whole by setDownloadQualities; getItemCount and onBindViewHolder both read
     * from whichever list is current.
     */
    private var mDownloadQualityItems = DownloadMediaQualityList()

    inner class QualityViewHolder(private val binding: DownloadQualityItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private lateinit var mDownloadMediaQuality: DownloadMediaQuality

        fun bind(downloadQuality: DownloadMediaQuality) {
            mDownloadMediaQuality = downloadQuality
            // The three known qualities map to localized strings, and any other value falls back
            // to its enum constant name rather than failing.
            val label = when (downloadQuality.quality) {
                DownloadQuality.MINIMUM -> itemView.context.getString(StringResources.download_quality_minimum)
                DownloadQuality.STANDARD -> itemView.context.getString(StringResources.download_quality_standard)
                DownloadQuality.MAXIMUM -> itemView.context.getString(StringResources.download_quality_maximum)
                else -> downloadQuality.quality.name
            }
            // The size only appears when sizeInMo is positive. At zero or below, the row shows the
            // localized label alone.
            binding.downloadQualityLabel.text = if (downloadQuality.sizeInMo > 0) {
                // The localized pattern receives the label first and the size second. For example,
                // a label of "Standard" and a sizeInMo of 350 fill its two placeholders in that
                // order.
                itemView.context.getString(StringResources.download_quality_label).format(label, downloadQuality.sizeInMo)
            } else
                label
            // The handler reports the quality stored by the latest bind. With a null listener, a
            // tap does nothing.
            itemView.setOnClickListener {
                listener?.onQualitySelected(mMediaStream, mDownloadMediaQuality)
            }
        }

        fun unbind() {
            itemView.setOnClickListener(null)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        val binding = DownloadQualityItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return QualityViewHolder(binding)
    }

    override fun onViewRecycled(holder: QualityViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the handler keeps a recycled row from reporting a stale quality before it is
        // bound again.
        holder.unbind()
    }

    fun setDownloadQualities(downloadQualityItems: DownloadMediaQualityList) {
        mDownloadQualityItems = downloadQualityItems
        notifyDataSetChanged()
    }

    override fun getItemCount() = mDownloadQualityItems.size

    override fun onBindViewHolder(viewHolder: QualityViewHolder, position: Int) {
        viewHolder.bind(mDownloadQualityItems[position])
    }
}
