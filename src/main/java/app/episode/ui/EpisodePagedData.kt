/*
 * Pairs one episode with its optional content options for paged display.
 */
package app.episode.ui

import app.content.options.Gen8ContentOptions

import com.dalrera.android.tv.gen8.model.ContentDetails

data class EpisodePagedData(val episode: ContentDetails, val genContentOption: Gen8ContentOptions?)
