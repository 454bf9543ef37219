package app.repository3

import app.epg.service.LiveDataListener
import com.dalrera.android.tv.live.model.Channel

/**
 * Called by the player as its own docs state; no callback returns a value.
 */
interface PlayerListener {
  /** Set by the player when the user selects a new channel. */
  fun onChannelSelected(channel: Channel, canPlay: Boolean)

  /**
   * Registers a listener told of each change of the live session.
   */
  fun onStreamEvent(listener: LiveDataListener)

  /**
   * Set by the player when the player has been stopped.
   */
  fun stop()
}
