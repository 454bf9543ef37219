package app.extension

import app.model2.ProgramType

/**
 * A missing program type counts as replay, the same as REPLAY.
 */
fun ProgramType?.isReplayOrNull(): Boolean {
    return when {
        this == null -> true
        this == ProgramType.REPLAY -> true
        else -> false
    }
}
