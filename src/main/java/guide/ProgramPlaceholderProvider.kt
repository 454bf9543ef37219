package guide

import com.dalrera.android.tv.live.model.Program

class ProgramPlaceholderProvider(
    private val programs: List<Program>
) {

    // Items carry no content type.
    fun invoke(index: Int): Any? {
        // The lookup throws for an out-of-range index before null is returned.
        programs[index]
        return null
    }
}
