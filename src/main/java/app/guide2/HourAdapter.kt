/*
 * Lists eleven time slots on the reference date's day, two hours apart from 01:00 to 21:00, and
 * reports the tapped slot's timestamp through HourClickListener. The list is built once in init
 * and never changes. No row is highlighted, and release drops the listener so later taps do
 * nothing.
 */
package app.guide2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import viewbinding.GuideItemBinding
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HourAdapter(referenceDateInMs: Long, hourClickListener: HourClickListener?) :
    RecyclerView.Adapter<HourAdapter.HourViewHolder>(), Releasable {

    inner class HourViewHolder(private val binding: GuideItemBinding) : RecyclerView.ViewHolder(binding.root) {


        fun bind(hour: HourItem) {
            Calendar.getInstance().run {
                timeInMillis = hour.ts
                binding.guideToolbarDrawerItemTitle.text = hour.label
            }
            // The click handler is set again on every bind, since recycled holders show other
            // slots.
            itemView.setOnClickListener { view -> onHourClicked(hour, view) }
        }

        private fun onHourClicked(hour: HourItem, view: View) {
            clickListener?.onHourSelected(hour.ts)
        }
    }

    private var clickListener: HourClickListener? = hourClickListener

    private val calendar: Calendar = Calendar.getInstance()

    private val hours =
        mutableListOf<HourItem>()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourViewHolder {
        return HourViewHolder(
            GuideItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    init {
        calendar.timeInMillis = referenceDateInMs
        // Starts from referenceDateInMs, so every slot falls on that date in the default time
        // zone.
        val hourLoop = Calendar.getInstance()
        hourLoop.timeInMillis = referenceDateInMs
        // Slots are 1 + 2*index for index 0 to 10, i.e. 01:00, 03:00 … 21:00.
        hourLoop[Calendar.HOUR_OF_DAY] = 1
        hourLoop[Calendar.MINUTE] = 0
        hourLoop[Calendar.SECOND] = 0
        hourLoop[Calendar.MILLISECOND] = 0

        for (index in 0 until 11) {
            val ts = hourLoop.timeInMillis
            // The label uses a literal h, e.g. 13:00 becomes "13h00".
            val str = hourFormat.format(hourLoop.time)
            hours.add(
                HourItem(
                    ts,
                    str
                )
            )
            hourLoop.add(Calendar.HOUR_OF_DAY, 2)
        }
    }

    override fun getItemCount(): Int {
        return hours.size
    }

    override fun release() {
        clickListener = null
    }

    override fun onBindViewHolder(holder: HourViewHolder, position: Int) {
        val hour = hours[position]
        holder.bind(hour)
    }

    /**
     * Interface to get callback on hour click selected.
     */
    fun interface HourClickListener {
        /**
         * Receives the slot's timestamp in milliseconds.
         */
        fun onHourSelected(hour: Long)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(HourAdapter::class.java)
        /**
         * Built once with the locale current when the class loads; later locale changes are not
         * picked up.
         */
        @SuppressLint("ConstantLocale")
        private val hourFormat = SimpleDateFormat("HH'h'mm", Locale.getDefault())
    }

    /**
     * Equality and hash use both ts and label.
     */
    class HourItem(val ts: Long, val label: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HourItem) return false

            if (ts != other.ts) return false
            if (label != other.label) return false

            return true
        }

        override fun hashCode(): Int {
            var result = ts.hashCode()
            result = 31 * result + label.hashCode()
            return result
        }

        override fun toString(): String {
            return "HourItem(ts=$ts, label=$label)"
        }
    }
}
