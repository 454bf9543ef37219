/*
 * Turns each program emitted for a fixed channel into a content detail fragment. The arguments are
 * built from the program, the channel, the aggregate universe and the activity's thematic. The
 * whole back stack is then popped before showDetail runs, so no earlier entries remain under the
 * new fragment.
 */
package com.welvelia.android.gen8.core.app.fip

import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.details.ContentFipFragment
import app.model2.GroupType

/**
 * Observer for the current [Program] of a [Channel].
 * Clears the back stack and shows a [ContentFipFragment] for each received value.
 */
class ProgramLoadedCallback(
    private val channel: Channel,
    private val activity: FipActivity
) : (Program?) -> Unit {

    fun onProgramLoaded(program: Program?) {
        val contentFragment = ContentFipFragment()
        // A null program still yields a fragment, with a null content id and thumbnail and an
        // empty program name.
        contentFragment.arguments =
            ContentFipFragment.BundleFactory.createArguments(
                program = program,
                channel = channel,
                universe = GroupType.AGGREGATE,
                contentId = program?.plurimediaId,
                programName = program?.title ?: "",
                programThumbnailUrl = program?.image,
                channelThematic = activity.channelThematicOf
            )
        activity.supportFragmentManager.popBackStackImmediate(null, POP_BACK_STACK_INCLUSIVE)
        activity.showDetail(contentFragment, FipActivity.DETAIL_CONTENT_TAG)
    }

    override fun invoke(program: Program?) {
        onProgramLoaded(program)
    }

}
