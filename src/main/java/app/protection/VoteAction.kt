/*
 * Three outcomes: show an NPS vote, show a store vote, or nothing.
 */
package app.protection

internal enum class VoteAction {
    SHOW_VOTE_NPS,
    SHOW_VOTE_STORE,
    NO_ACTION
}
