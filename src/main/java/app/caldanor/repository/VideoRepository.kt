/*
 * Declares a suspend lookup of the newest video longer than a given duration.
 */
package app.caldanor.repository

import android.net.Uri
import kotlin.time.Duration

interface VideoRepository {
    suspend fun getLatestVideoUri(minDuration: Duration): Uri?
}
