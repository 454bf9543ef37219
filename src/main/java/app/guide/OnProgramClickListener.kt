package app.guide

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * The program may be null when the row has no program to show.
 */
interface OnProgramClickListener {
    /**
     * A program has been selected
     * @param channel Current channel of the row
     * @param program Selected program of the row
     */
    fun onProgramSelected(channel: Channel, program: Program?)
}
