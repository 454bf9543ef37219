/*
 * Channel-number keypad overlay whose digit buttons build a number of up to three digits, shown
 * alongside the matching channel's title. The main-looper handler carries a delayed commit as
 * message 1, and every display update cancels it and re-posts it while digits exist, so each key
 * press restarts the two-second wait. A commit that finds a channel notifies the listener and
 * calls makeGone; otherwise the digits are cleared and the titles from setTitles return.
 * findChannel searches the list given to setChannels.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.extension.makeGone
import app.glide.Ids
import app.glide.LayoutResources
import app.glide.StringResources
import com.dalrera.android.tv.live.model.Channel
import kotlin.math.pow
import org.slf4j.LoggerFactory

class PlayerRemoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerRemoteView::class.java)
    }

    private var title: String? = null
    private var subtitle: String? = null

    private var channels = emptyList<Channel>()

    /**
     * Digits are kept in the order typed, most significant first, and pressDigit keeps the list at
     * three or fewer.
     */
    private val pressedDigits = ArrayList<Int>()

    private var listener: Listener? = null

    /**
     * Returning true marks message 1 as handled, and any other code returns false so the Handler
     * handles it itself.
     */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            1 -> {
                commitChannel()
                true
            }
            else -> false
        }
    }

    init {
        android.view.View.inflate(context, LayoutResources.mal_player_remote_view, this)

        findViewById<Button>(Ids.mal_player_remote_0).setOnClickListener { pressDigit(0) }
        findViewById<Button>(Ids.mal_player_remote_1).setOnClickListener { pressDigit(1) }
        findViewById<Button>(Ids.mal_player_remote_2).setOnClickListener { pressDigit(2) }
        findViewById<Button>(Ids.mal_player_remote_3).setOnClickListener { pressDigit(3) }
        findViewById<Button>(Ids.mal_player_remote_4).setOnClickListener { pressDigit(4) }
        findViewById<Button>(Ids.mal_player_remote_5).setOnClickListener { pressDigit(5) }
        findViewById<Button>(Ids.mal_player_remote_6).setOnClickListener { pressDigit(6) }
        findViewById<Button>(Ids.mal_player_remote_7).setOnClickListener { pressDigit(7) }
        findViewById<Button>(Ids.mal_player_remote_8).setOnClickListener { pressDigit(8) }
        findViewById<Button>(Ids.mal_player_remote_9).setOnClickListener { pressDigit(9) }
        findViewById<ImageView>(Ids.mal_player_remote_delete).setOnClickListener { removeLastDigit() }

        setOnClickListener {
            // Consume clicks so they don't reach the views underneath
        }
    }

    /**
     * Deleting from an empty entry still refreshes the display, which cancels any pending commit.
     */
    private fun removeLastDigit() {
        val position = pressedDigits.size - 1
        if (position >= 0) {
            pressedDigits.removeAt(position)
        }
        updateDisplay()
    }

    /**
     * A leading zero is dropped when the next key is pressed, so 0 then 5 gives [5], and a fourth
     * digit starts over, so 1, 2, 3 then 4 gives [4].
     */
    private fun pressDigit(digit: Int) {
        if (pressedDigits.isNotEmpty() && pressedDigits.first() == 0) {
            // Remove the first digit
            pressedDigits.removeAt(0)
        }

        if (pressedDigits.size == 3) {
            pressedDigits.clear()
        }

        pressedDigits.add(digit)
        updateDisplay()
    }

    private fun clearDigits() {
        pressedDigits.clear()
        updateDisplay()
    }

    /**
     * With no digits, the title and subtitle show and nothing is scheduled; otherwise the typed
     * number and the found channel's title, or the unknown-channel string, show until the commit
     * fires.
     */
    private fun updateDisplay() {
        handler.removeMessages(1)
        if (pressedDigits.isEmpty()) {
            findViewById<TextView>(Ids.mal_player_remote_channel_number).text = if (TextUtils.isEmpty(title)) "" else title
            findViewById<TextView>(Ids.mal_player_remote_channel_name).text = if (TextUtils.isEmpty(subtitle)) "" else subtitle
        } else {

            val channelNumber = pressedChannelNumber
            val channel = findChannel(channelNumber)

            // Number is displayed with no padding
            findViewById<TextView>(Ids.mal_player_remote_channel_number).text = channelNumber.toString()
            findViewById<TextView>(Ids.mal_player_remote_channel_name).text = if (TextUtils.isEmpty(channel?.title)) context.getString(StringResources.ma_channel_unknown) else channel?.title
            // Zap after 2000ms to let user type multiple digits
            handler.sendEmptyMessageDelayed(1, 2000)
        }
    }

    /**
     * It reads the digits as they are when the message fires; with no digits the number is -1,
     * findChannel returns null, and the call only clears.
     */
    private fun commitChannel() {
        handler.removeMessages(1)
        val channelNumber = pressedChannelNumber
        val channel = findChannel(channelNumber)
        if (null != channel) {
            listener?.onChannelSelected(channel)
            makeGone()
        } else {
            clearDigits()
        }
    }

    /**
     * Each digit is multiplied by ten to the power of its distance from the end, so [1, 2, 3]
     * gives 100 + 20 + 3 = 123 and [4, 7] gives 47; an empty list gives -1.
     */
    private val pressedChannelNumber: Int
        get() {
            val channelNumber: Double
            if (pressedDigits.isNotEmpty()) {
                var value = 0.0
                for (i in 0 until pressedDigits.size) {
                    var factor = 10.0.pow((pressedDigits.size - 1 - i).toDouble())
                    if (pressedDigits.size - 1 - i <= 0) {
                        factor = 1.0
                    }
                    value += factor * pressedDigits[i].toDouble()
                }
                channelNumber = value
            } else {
                channelNumber = -1.0
            }
            return channelNumber.toInt()
        }

    /**
     * Find the real desired [Channel].
     * This method will, in order of priority
     * <ul>
     * <li>Find a [Channel] with this exact number</li>
     * <li>Find a [Channel] whose number starts with this [.pressedChannelNumber]</li>
     * <li>Find a [Channel] whose number contains this [.pressedChannelNumber]</li>
     * </ul>
     *
     * @param number The number we are interested in
     * @return The first [Channel] that matches or null if none is found.
     */
    private fun findChannel(number: Int): Channel? {
        // A negative number means the entry is empty, and it matches nothing.
        if (number < 0) {
            return null
        }
        // An exact match wins over a prefix match, and a prefix match over a substring match, each
        // taking the first in list order; for 12 with channels 112 and 120, 120 wins by prefix,
        // while with only 112 it is found by substring.
        var channel: Channel? = channels.firstOrNull { it.getNumber() == number }
        if (null == channel) {
            channel = channels.firstOrNull { it.getNumber().toString().startsWith(number.toString()) }
            if (null == channel) {
                channel = channels.firstOrNull { it.getNumber().toString().contains(number.toString()) }
            }
        }
        return channel
    }

    /**
     * Discards any typed digits and shows the new titles, with the parameter zone becoming the
     * title.
     */
    fun setTitles(zone: String?, subtitle: String?) {
        pressedDigits.clear()
        this.title = zone
        this.subtitle = subtitle
        updateDisplay()
    }

    /**
     * Only the search list is replaced and the display is not refreshed, so a number already shown
     * keeps its earlier match until the next key press.
     */
    fun setChannels(channels: List<Channel>) {
        this.channels = channels
    }

    var playerRemoteListener: Listener?
        get() = listener
        set(listener) {
            this.listener = listener
        }

    /**
     * Any visibility change drops the pending commit, so hiding the view mid-entry never zaps, and
     * showing it also resets the display to the titles.
     */
    override fun setVisibility(visibility: Int) {
        handler.removeMessages(1)
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            clearDigits()
        }
    }

    interface Listener {
        fun onChannelSelected(channel: Channel)
    }
}
