package extension

import com.welvelia.android.gen8.core.model.Gen8MediaContent
import player.exo.ExoMediaPlayer

/**
 * True when the stream loaded in the player is a content of the catalogue (not a radio).
 */
fun isGen8Content(player: ExoMediaPlayer): Boolean = player.mediaStream?.mediaContent is Gen8MediaContent
