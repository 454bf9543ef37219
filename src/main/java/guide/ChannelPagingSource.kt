/*
 * Supplies the guide with pages of channels, each paired with its programs from the EPG cache for
 * a fixed time window. Keys are page indices, and page n starts at channel n*pageSize. itemsBefore
 * and itemsAfter give counts so the pager can place placeholders and jump. Loading runs on the IO
 * dispatcher with one cache query per channel.
 */
package guide

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.account2.EpgCache
import com.dalrera.android.tv.live.model.Channel
import java.util.Calendar
import kotlin.math.min
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

class ChannelPagingSource(private val epgCacheDataService: EpgCache, private val referenceDateInMs : Long, private val channels : List<Channel>, private val pageSize: Int): PagingSource<Int, GuideViewModel.ChannelProgramsData>() {

    override val jumpingSupported: Boolean = true

    override fun getRefreshKey(state: PagingState<Int, GuideViewModel.ChannelProgramsData>): Int? {
        return state.anchorPosition?.let {
            // Maps the anchored item to the page holding it; for example, position 25 with
            // pageSize 10 gives page 2.
            it / pageSize
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, GuideViewModel.ChannelProgramsData> {

        return withContext(Dispatchers.IO) {
            val start = System.currentTimeMillis()

            val page = params.key ?: 0
            val startIndex = page * pageSize
            // The last page may be short: with 25 channels and pageSize 10, page 2 covers indices
            // 20 to 24.
            val endIndex = min(startIndex + pageSize, channels.size)

            // Adds one day in milliseconds (86,400,000), so the window runs from local midnight of
            // the reference day to 04:59 of the next day.
            val lastMs = referenceDateInMs + 60 * 1000 * 60 * 24
            val startAt = atTime(referenceDateInMs, 0, 0)
            val untilAt = atTime(lastMs, 4, 59)

            val channelsProgramsData = mutableListOf<GuideViewModel.ChannelProgramsData>()

            for (channel in channels.subList(startIndex, endIndex)) {

                val programs = epgCacheDataService.getChannelPrograms(channel, startAt, untilAt)

                channelsProgramsData.add(
                    GuideViewModel.ChannelProgramsData(
                        channel,
                        programs
                    )
                )
            }

            LoadResult.Page(
                data = channelsProgramsData,
                prevKey = if (page == 0) null else page - 1,
                nextKey = if (endIndex < channels.size) page + 1 else null,
                itemsBefore = startIndex,
                itemsAfter = channels.size - endIndex
            )
        }
    }

    private fun atTime(dayStamp: Long, hour: Int, minutes: Int = 0, seconds: Int = 0): Long {
        return Calendar.getInstance().apply {
            timeInMillis = dayStamp
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minutes)
            set(Calendar.SECOND, seconds)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    companion object {
        private val log = org.slf4j.LoggerFactory.getLogger(ChannelPagingSource::class.java)
    }
}
