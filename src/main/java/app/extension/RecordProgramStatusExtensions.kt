package app.extension

import app.glide.Drawables
import com.dalrera.android.tv.record.model.RecordProgramStatus

/**
 * Returns a drawable resource id, not a string. Any status not listed gives 0, which is not a
 * valid resource id, and the three unavailable statuses share one drawable.
 */
fun RecordProgramStatus.getStatusLabel(): Int {
    return when (status) {
        RecordProgramStatus.Status2.PROGRAM_RECORDABLE -> Drawables.programRecordable
        RecordProgramStatus.Status2.RECORD_SCHEDULED -> Drawables.recordScheduled
        RecordProgramStatus.Status2.RECORD_RECORDING -> Drawables.recordRecording
        RecordProgramStatus.Status2.RECORD_TERMINATED -> Drawables.recordTerminated
        RecordProgramStatus.Status2.PROGRAM_TERMINATED,
        RecordProgramStatus.Status2.CHANNEL_NOT_RECORDABLE,
        RecordProgramStatus.Status2.CHANNEL_WITH_NO_ACCESS -> Drawables.programUnavailable
        else -> 0
    }
}
