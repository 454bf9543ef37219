package radio

import com.dalrera.android.tv.radio.model.Radio

/**
 * One-shot events the radio view model sends to its screen through commandFlow.
 */
sealed interface RadioEvent {

    /** Asks the screen to cast this radio to the connected receiver. */
    data class CastRadio(val radio: Radio) : RadioEvent
}
