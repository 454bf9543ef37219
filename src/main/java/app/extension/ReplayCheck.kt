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

/**
 * The check above for callers that pass the program type as argument.
 */
object ReplayCheck {
    fun isReplayOrNull(programType: ProgramType?): Boolean = programType.isReplayOrNull()
}
