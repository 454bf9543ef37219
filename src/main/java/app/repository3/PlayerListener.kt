package app.repository3

import app.epg.service.StreamEvent
import com.dalrera.android.tv.live.model.Channel

/**
 * Called by the player as its own docs state; no callback returns a value.
 */
interface PlayerListener {
  /** Set by the player when the user selects a new channel. */
  fun onChannelSelected(channel: Channel, canPlay: Boolean)

  /**
   * Set by the player when a stream event is received by the player.
   */
  fun onStreamEvent(event: StreamEvent)

  /**
   * Set by the player when the player has been stopped.
   */
  fun stop()
}
