/*
 * Holds settings and running state for the NPS and store vote prompts; the var fields record the
 * activity count, the vote, and when each prompt was proposed. A copy constructor duplicates every
 * field, and isNewProposalAllowed checks both proposal timestamps against a protecting delay in
 * days.
 */
package app.model

/**
 * State and settings of the NPS and store vote proposals.
 */
data class RatingPrompt(
    val nps: Int = 0,
    val redirectToStore: Int = 0,
    var activityCount: Int = 0,
    var npsVote: Int = -1,
    val enableVoteNps: Boolean = true,
    val enableVoteStore: Boolean = true,
    var activityCountWhenVoteNpsProposed: Int = -1,
    var timestampWhenVoteNpsProposed: Long = -1L,
    var activityCountWhenVoteStoreProposed: Int = -1,
    var timestampWhenVoteStoreProposed: Long = -1L,
    val npsProposalPeriodInDays: Int = -1,
    val npsWindowInDays: Int = -1,
    val npsDefaultId: Int = -1,
    val protectingDelayBeforeNewProposalInDays: Int = -1,
    val voteStoreDate: Long = -1L,
    val voteProposalPeriodInDays: Int = -1,
    val voteStoreScenario: Int = -1,
    val useLegacyProposal: Boolean = true
) {

  companion object {
    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(RatingPrompt::class.java)
  }

  /**
   * Copies all eighteen fields by name, so a field added to the primary constructor must also be
   * added here, or the copy falls back to that field's default.
   */
  constructor(poll: RatingPrompt) : this(
      nps = poll.nps,
      redirectToStore = poll.redirectToStore,
      activityCount = poll.activityCount,
      npsVote = poll.npsVote,
      enableVoteNps = poll.enableVoteNps,
      enableVoteStore = poll.enableVoteStore,
      activityCountWhenVoteNpsProposed = poll.activityCountWhenVoteNpsProposed,
      timestampWhenVoteNpsProposed = poll.timestampWhenVoteNpsProposed,
      activityCountWhenVoteStoreProposed = poll.activityCountWhenVoteStoreProposed,
      timestampWhenVoteStoreProposed = poll.timestampWhenVoteStoreProposed,
      npsProposalPeriodInDays = poll.npsProposalPeriodInDays,
      npsWindowInDays = poll.npsWindowInDays,
      npsDefaultId = poll.npsDefaultId,
      protectingDelayBeforeNewProposalInDays = poll.protectingDelayBeforeNewProposalInDays,
      voteStoreDate = poll.voteStoreDate,
      voteProposalPeriodInDays = poll.voteProposalPeriodInDays,
      voteStoreScenario = poll.voteStoreScenario,
      useLegacyProposal = poll.useLegacyProposal,
  )

  /**
   * True when the protecting delay is negative, or when neither vote was proposed within that
   * delay.
   */
  fun isNewProposalAllowed(): Boolean {
    // A negative delay, such as the default of -1, turns the guard off. With a delay of zero, each
    // timestamp must still lie strictly in the past.
    if (protectingDelayBeforeNewProposalInDays >= 0L) {
      // The Long literals make the product a Long, so it cannot overflow Int. For example, 2 days
      // gives 2 × 86,400,000 = 172,800,000 ms.
      val delay = protectingDelayBeforeNewProposalInDays * 24L * 60L * 60L * 1000L // In ms
      // A timestamp of -1 marks a prompt that was never proposed, so it passes. Otherwise more
      // than the delay must have passed since the proposal, and both the NPS and the store
      // conditions must hold.
      return (timestampWhenVoteNpsProposed == -1L || System.currentTimeMillis() - timestampWhenVoteNpsProposed > delay)
          && (timestampWhenVoteStoreProposed == -1L || System.currentTimeMillis() - timestampWhenVoteStoreProposed > delay)
    } else {
      return true
    }
  }

  override fun toString(): String = ""
}
