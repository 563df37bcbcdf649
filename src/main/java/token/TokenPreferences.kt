/*
 * Stores a single TokenInfo in the app-private "preferences" SharedPreferences file under two
 * keys, and reads it back as one value.
 */
package token

import android.content.Context

import androidx.core.content.edit

internal class TokenPreferences(
  context: Context
) : TokenStorage {

  private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

  override fun save(tokenInfo: TokenInfo) {
    // Both keys are written in one edit block, so they are committed together.
    preferences.edit {
      putString(KEY_ACCESS_TOKEN, tokenInfo.token)
      putLong(KEY_LATEST_UPDATE_TIME, tokenInfo.latestUpdatedTimeInMilli)
    }
  }

  override fun get(): TokenInfo? {
    // With no stored token, get returns null whatever the time key holds. A stored token with no
    // time gets an update time of 0.
    val token = preferences.getString(KEY_ACCESS_TOKEN, null) ?: return null
    val updateTime = preferences.getLong(KEY_LATEST_UPDATE_TIME, 0L)

    return TokenInfo(
      token = token,
      latestUpdatedTimeInMilli = updateTime
    )
  }

  companion object {
    private const val KEY_ACCESS_TOKEN = "accessToken"
    private const val KEY_LATEST_UPDATE_TIME = "latestUpdatedTime"
  }
}
