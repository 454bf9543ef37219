/*
 * Holds a review whose fields can be read but not set from outside. Instances are created only by
 * Builder.build, which copies the builder's fields in through the companion's private setters.
 * withVote or one of the as methods must run first, or build fails.
 */
package app.model

import androidx.annotation.RestrictTo
import kotlin.math.max
import kotlin.math.min

class Review private constructor() {

 @get:RestrictTo(RestrictTo.Scope.LIBRARY)
 var vote: Int = 0
  private set

 @get:RestrictTo(RestrictTo.Scope.LIBRARY)
 var kind: Int = 0
  private set

 @get:RestrictTo(RestrictTo.Scope.LIBRARY)
 var flavor: Int = 0
  private set

 @get:RestrictTo(RestrictTo.Scope.LIBRARY)
 var comment: String? = null
  private set


 class Builder {

  private var initialized: Boolean = false

  private var kind: Int = 0

  private var flavor: Int = 0

  private var vote: Int = 0

  private var comment: String? = null


  fun build(): Review {
   // check throws IllegalStateException unless withVote or an as method has been called.
   check(initialized)
   val review = Review()
   setVote(review, this.vote)
   setKind(review, this.kind)
   setFlavor(review, this.flavor)
   setComment(review, this.comment)
   return review
  }

  fun withVote(vote: Int, comment: String?): Builder {
   this.kind = 0
   this.flavor = 0
   // Clamps the vote to the range 0 to 10. For example, 14 becomes 10 and -3 becomes 0.
   this.vote = max(min(vote, 10), 0)
   this.comment = comment
   this.initialized = true
   return this
  }

  /**
   * The as methods change only kind and flavor, and keep any earlier vote and comment. The last
   * kind or flavor call wins.
   */
  fun asNeutral(): Builder {
   this.kind = 0
   this.flavor = 1
   this.initialized = true
   return this
  }

  fun asPositive(): Builder {
   this.kind = 0
   this.flavor = 2
   this.initialized = true
   return this
  }

  fun asNegative(): Builder {
   this.kind = 1
   this.flavor = 0
   this.initialized = true
   return this
  }

  fun asCritical(): Builder {
   this.kind = 1
   this.flavor = 2
   this.initialized = true
   return this
  }

  companion object
 }

 companion object {

  fun builder() = Builder()

  /**
   * These setters sit in the companion so that they can reach the private setters of the
   * properties.
   */
  private fun setVote(review: Review, vote: Int) {
   review.vote = vote
  }

  private fun setKind(review: Review, kind: Int) {
   review.kind = kind
  }

  private fun setFlavor(review: Review, flavor: Int) {
   review.flavor = flavor
  }

  private fun setComment(review: Review, comment: String?) {
   review.comment = comment
  }
 }

 override fun toString(): String {
  return ""
 }
}
