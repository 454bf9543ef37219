/*
 * Builds a fixed list of seven day entries starting from the current day and feeds them to a
 * RecyclerView, reporting the tapped entry's timestamp through DayClickListener. The list is
 * computed once in init and never changes afterwards. The entry on the same calendar day as
 * referenceDateInMs is drawn bold and the others normal. release drops the listener, so later taps
 * do nothing.
 */
package app.guide2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.isSameDay
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.setBold
import app.extension.setNormal
import app.glide.StringResources
import viewbinding.GuideItemBinding
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayAdapter(context: Context, referenceDateInMs: Long, dayClickListener: DayClickListener?) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>(), Releasable {

    /**
     * Inner so bind can read the adapter's calendar and clickListener.
     */
    inner class DayViewHolder(private val binding: GuideItemBinding) : RecyclerView.ViewHolder(binding.root) {


        fun bind(day: DayItem) {
            val dayTime = Calendar.getInstance()
            dayTime.timeInMillis = day.ts
            binding.guideToolbarDrawerItemTitle.text = day.label
            // Compares against the reference date; if that date lies outside the seven listed
            // days, no row is bold.
            if (dayTime.isSameDay(calendar)) {
                binding.guideToolbarDrawerItemTitle.setBold()
            } else {
                binding.guideToolbarDrawerItemTitle.setNormal()
            }
            // The click handler is set again on every bind, since recycled holders show other
            // days.
            itemView.setOnClickListener { view -> onDayClicked(day, view) }
        }

        private fun onDayClicked(day: DayItem, view: View) {
            clickListener?.onDaySelected(day.ts)
        }
    }

    private var clickListener: DayClickListener? = dayClickListener

    /**
     * Holds referenceDateInMs and is read only when binding, to pick the bold row.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private val days =
        mutableListOf<DayItem>()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(
            GuideItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    init {
        calendar.timeInMillis = referenceDateInMs
        // Starts from the current time, not from the reference date, so the list always begins
        // today.
        val dayLoop = Calendar.getInstance()
        // Seconds and milliseconds are cleared, so every timestamp falls on a whole minute.
        dayLoop[Calendar.SECOND] = 0
        dayLoop[Calendar.MILLISECOND] = 0
        for (index in 0 until 7) {
            if (dayLoop.isToday()) {
                days.add(
                    DayItem(
                        dayLoop.timeInMillis,
                        context.getString(StringResources.tv_dateformatter_today)
                    )
                )
            } else if (dayLoop.isTomorrow()) {
                days.add(
                    DayItem(
                        dayLoop.timeInMillis,
                        context.getString(StringResources.tv_dateformatter_tomorrow)
                    )
                )
            } else {
                val formatted = dayFormat.format(dayLoop.time)
                // Upper-cases only the first character of the locale's day name, e.g. a lowercase
                // "mardi 14" becomes "Mardi 14".
                val day = formatted.substring(0, 1).uppercase(Locale.getDefault()) +
                        formatted.substring(1)
                days.add(
                    DayItem(
                        dayLoop.timeInMillis,
                        day
                    )
                )
            }
            // Runs after the first entry is added, so only today keeps the current time: opened
            // Monday at 15:42, item 0 is Monday 15:42 and items 1 to 6 are Tuesday to Sunday at
            // 21:00.
            if (index == 0) {
                // Following days are set to 21:00
                dayLoop[Calendar.HOUR_OF_DAY] = 21
                dayLoop[Calendar.MINUTE] = 0
            }
            // Calendar.add rolls the month and year over, so the list can cross month ends.
            dayLoop.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun release() {
        clickListener = null
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        holder.bind(day)
    }

    /**
     * Interface to get callback on day click selected.
     */
    fun interface DayClickListener {
        /**
         * Receives the item's ts: the current time for today and 21:00 for the following days.
         */
        fun onDaySelected(day: Long)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(DayAdapter::class.java)
        /**
         * Built once with the locale current when the class loads; later locale changes are not
         * picked up.
         */
        @SuppressLint("ConstantLocale")
        private val dayFormat = SimpleDateFormat("EEEE d", Locale.getDefault())
    }

    /**
     * Equality and hash use both ts and label.
     */
    class DayItem(val ts: Long, val label: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DayItem) return false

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
            return "DayItem(ts=$ts, label=$label)"
        }


    }
}
