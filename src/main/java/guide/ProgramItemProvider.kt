/*
 * Produces a lazy-list item key by applying the supplied key function to an index and the program
 * at that index.
 */
package guide

import com.dalrera.android.tv.live.model.Program

class ProgramItemProvider(
    private val key: (Int, Program) -> Any,
    private val programs: List<Program>
) {

    fun invoke(index: Int): Any {
        return key(index, programs[index])
    }
}
