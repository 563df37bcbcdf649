/*
 * Pairs a stored token with the time, in milliseconds, it was last updated.
 */
package token

data class TokenInfo(
  val token: String,
  val latestUpdatedTimeInMilli: Long,
)
