/*
 * Joins list index and program id into a string key, so index 2 with program id 9 gives 2-9.
 */
package guide

import com.dalrera.android.tv.live.model.Program

object ProgramKeyFactory {
    fun programKey(index: Int, program: Program) = "$index-${program.id}"
}
