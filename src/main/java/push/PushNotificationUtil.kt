/*
 * Turns NotificationContents into posted system notifications, gets the Firebase Messaging device
 * token and sends it to the server, and passes raw push payloads to WorkManager. showNotification
 * resolves the channel and wraps the deep link in a PendingIntent. It adds the small icon and
 * accent color, then may download and scale a large icon, and posts under an id that rotates
 * through preferences. Downloading the large icon blocks the calling thread. Token registration
 * runs on the IO dispatcher, and its failures are logged rather than thrown, apart from
 * cancellation.
 */
package push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.createBitmap
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.R
import app.lifecycle.SchedulerProvider
import app.prefs.AppPreferences
import app.caldanor.routing.RouteNavigator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.messaging.FirebaseMessaging
import com.linecorp.caldanor.model.NotificationContents
import com.linecorp.caldanor.network.request.DeviceTokenBody
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.worker.RemotePushNotificationWorker

import java.util.concurrent.CancellationException

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import logging.Logger2

import logging.CompositeLogger
import logging.LogTag

open class PushNotificationUtil(
  private val context: Context,
  private val suspendableCaldaNorService: SuspendableCaldaNorService,
  private val userPreference: AppPreferences,
  private val navigator: RouteNavigator,
) {

  /**
   * Scales the source to fit inside the system large-icon size while keeping its aspect ratio,
   * centered. For example, a 200x100 source into a 64x64 target scales by 0.32 to 64x32, leaving
   * 16px empty above and below. A recycled source returns null, because drawing it would throw.
   */
  private fun createLargeIconBitmap(srcBitmap: Bitmap): Bitmap? {
    if (srcBitmap.isRecycled) {
      Logger2.warn("createLargeIconBitmap: srcBitmap is recycled")
      return null
    }

    val targetWidth = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
      .toFloat()

    val targetHeight = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
      .toFloat()

    val srcBitmapRatio = RectF(0f, 0f, srcBitmap.width.toFloat(), srcBitmap.height.toFloat())
    val targetRatio = RectF(0f, 0f, targetWidth, targetHeight)
    val matrix = Matrix()
    matrix.setRectToRect(srcBitmapRatio, targetRatio, Matrix.ScaleToFit.CENTER)

    // Copies the source's pixel config and uses ARGB_8888 when that config is null.
    val targetBitmap = createBitmap(targetWidth.toInt(), targetHeight.toInt(), srcBitmap.config ?: Bitmap.Config.ARGB_8888)

    Canvas(targetBitmap).drawBitmap(srcBitmap, matrix, null)
    return targetBitmap
  }

  /**
   * Both Glide caches are skipped, so each call fetches the image again, and get() blocks until it
   * arrives. A failed load or a failed scaling step returns null, and the notification is then
   * posted without a large icon.
   */
  private fun downloadBitmap(uri: Uri): Bitmap? {
    val downloadBitmap = try {
      Glide.with(context)
        .asBitmap()
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .load(uri)
        .submit()
        .get()
    } catch (e: Exception) {
      return null
    }
    val bitmap = try {
      createLargeIconBitmap(downloadBitmap)
    } catch (e: Exception) {
      null
    }
    // The scaled result is a separate bitmap, so the full-size download can be freed here.
    downloadBitmap.recycle()
    return bitmap
  }

  // Notification ids wrap around to 0 after 49.
  private fun nextNotificationId(): Int {
    // Advances the stored id and returns the new value: a stored 48 gives 49, and a stored 49
    // gives 0. Only 50 ids are in use, so a later notification can replace an earlier one that is
    // still showing with the same id.
    val currentId = userPreference.currentNotificationId
    userPreference.currentNotificationId = when {
      currentId < 49 -> currentId + 1
      else -> 0
    }

    return userPreference.currentNotificationId
  }

  private fun setLargeIcon(builder: NotificationCompat.Builder, contents: NotificationContents): NotificationCompat.Builder {
    // With no image URI or a failed download, the builder is returned unchanged.
    val bitmap = contents.largeIconImageUri?.let(::downloadBitmap)
    if (bitmap != null) builder.setLargeIcon(bitmap)

    return builder
  }

  private fun applyDefaults(builder: NotificationCompat.Builder): NotificationCompat.Builder {
    builder.setSmallIcon(R.drawable.notification_small_icon)
    builder.setColor(ContextCompat.getColor(context, R.color.notification_accent))

    return builder
  }

  /**
   * Bridges the Firebase token Task into a coroutine. It resumes with the token only when the
   * token is non-empty. A null or empty result, or a failed task, resumes with an exception. If
   * the coroutine was already cancelled, the later resume is ignored.
   */
  suspend fun getFirebaseMessageDeviceToken(): String = suspendCancellableCoroutine { continuation ->
    FirebaseMessaging.getInstance().token
      .addOnCompleteListener { task ->
        when {
          task.isSuccessful -> task.result
            .takeIf { it != null && it.isNotEmpty() }
            ?.let {
              continuation.resumeWith(Result.success(it))
            }
            ?: continuation.resumeWith(
              Result.failure(
                Exception("Device token getting task succeed but can not get device token (This should not happen)")
              )
            )

          else -> {
            val e = task.exception
            continuation.resumeWith(Result.failure(Exception("Device token getting task failed. ${e?.message}")))
          }
        }
      }
  }

  open fun showNotification(contents: NotificationContents) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
      ?.also { manager ->
        val channelId = context.getString(contents.channel.channelIdStringResId)
        // All notifications share request code 0, and FLAG_IMMUTABLE keeps other apps from
        // changing the wrapped deep-link intent.
        val intent = PendingIntent.getActivity(
          context,
          0,
          navigator.deepLinkIntentFactory.createDeepLinkIntent(contents.deepLinkUri),
          PendingIntent.FLAG_IMMUTABLE
        )

        // Auto-cancel dismisses the notification on tap, and BigTextStyle shows the full
        // description when it is expanded.
        val notification = NotificationCompat.Builder(context, channelId)
          .setAutoCancel(true)
          .setContentTitle(contents.title)
          .setContentText(contents.description)
          .setStyle(NotificationCompat.BigTextStyle().bigText(contents.description))
          .setContentIntent(intent)
          .let(::applyDefaults)
          .let { setLargeIcon(it, contents) }
          .build()

        // An id is taken only here, after the notification is built, so a missing
        // NotificationManager never advances the stored counter.
        manager.notify(nextNotificationId(), notification)
      }
      ?: Logger2.warn("NotificationManager is not supported.")
  }

  /**
   * When no access token is stored, it returns before asking Firebase for a token or calling the
   * server.
   */
  suspend fun registerFirebaseMessagingDeviceTokenToLCMServer() = withContext(SchedulerProvider.io()) {
    if (userPreference.accessToken.isEmpty()) {
      Logger2.warn("Failed to send device token to server. Access token is empty.")
      return@withContext
    }
    val deviceToken = try {
      getFirebaseMessageDeviceToken()
    } catch (exception: Exception) {
      Logger2.error(exception, "Failed to get device token.  ${exception.message}.")
      CompositeLogger.warn(exception, LogTag.PUSH_NOTIFICATION, "Failed to get device token.  ${exception.message}.")
      return@withContext
    }

    Logger2.debug("Registering device token: $deviceToken")
    val body = DeviceTokenBody(deviceToken)
    // Cancellation is rethrown so that a cancelled caller stops instead of logging a failed post.
    // Any other error is logged and swallowed.
    try {
      suspendableCaldaNorService.postDeviceToken(body)
    } catch (ce: CancellationException) {
      throw ce
    } catch (exception: Exception) {
      Logger2.warn("Failed to send device token to server, $exception")
      CompositeLogger.warn(exception, LogTag.PUSH_NOTIFICATION, "Registering of firebase messaging device token failed.")
    }
    Logger2.debug("Registered device token: $deviceToken")
  }

  /**
   * Copies the string payload into WorkManager input Data and enqueues one
   * RemotePushNotificationWorker run. It uses the context passed in, not the class's own context.
   */
  fun enqueueRemotePushWorker(data: Map<String, String>, context: Context) {
    val inputData = Data.Builder()
      .putAll(data)
      .build()

    val request = OneTimeWorkRequest.Builder(RemotePushNotificationWorker::class.java)
      .setInputData(inputData)
      .build()

    WorkManager.getInstance(context).enqueue(request)
  }
}
