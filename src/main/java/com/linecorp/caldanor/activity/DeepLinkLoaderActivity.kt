/*
 * Receives an ACTION_VIEW intent that carries a data URI and resolves it into a route through
 * DeepLinkRouter. If a route is found, it is launched through RouteNavigator; otherwise the user
 * is sent back to the app's main task. The work runs in a coroutine on SchedulerProvider's default
 * thread, under the activity's single Job. After routing, the last-launch timestamp is saved and
 * the activity closes with finishAffinity. Any other intent closes it at once without routing.
 */
package com.linecorp.caldanor.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import analytics.AnalyticsTracker
import app.imageutil.DeepLinkError
import app.imageutil.DeepLinkResult
import app.imageutil.DeepLinkRouter
import app.extension.showToast
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.lifecycle.SchedulerProvider
import logging.Logger2
import app.prefs.AppPreferences
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.TaskInspector
import app.caldanor.routing.TaskType
import app.screen.DeepLinkScreen
import app.resources.R.string as ToastMessages

class DeepLinkLoaderActivity : BaseActivity(), CoroutineScope {
    private val job = Job()
    /**
     * Every coroutine launched from this activity runs on the scheduler's default thread as a
     * child of the job field.
     */
    override val coroutineContext: CoroutineContext = SchedulerProvider.instance.defaultThread() + job

    /**
     * These lateinit fields must be assigned before the coroutine in onCreate runs; reading one
     * that is unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var userPreference: AppPreferences
    lateinit var intentRouteBuilder: DeepLinkRouter
    lateinit var navigator: RouteNavigator
    lateinit var appTaskInfoProvider: TaskInspector
    lateinit var trackingUtil: AnalyticsTracker

    private fun handleDeepLink(deepLinkUri: Uri) {
        Logger2.d("Handling deep link. ($deepLinkUri)")
        // A null result means the router accepted no route for the URI, so the user goes to the
        // main task with no error toast.
        val intentRouteBuilderResult = intentRouteBuilder.resolve(deepLinkUri)
        if (intentRouteBuilderResult == null) {
            Logger2.w("The deep link is not acceptable. ($deepLinkUri)")
            openMainTask()
            return
        }

        // An ErrorResult only reaches handleRouteError, while a DeepLinkRoute is tracked first and
        // then launched.
        when (intentRouteBuilderResult) {
            is DeepLinkResult.ErrorResult -> {
                handleRouteError(intentRouteBuilderResult.error)
            }
            is DeepLinkResult.DeepLinkRoute -> {
                Logger2.d("The deep link is acceptable ($deepLinkUri)")
                trackRouteResult(intentRouteBuilderResult)
                navigator.launchRoute(this@DeepLinkLoaderActivity, intentRouteBuilderResult.intentRoute)
            }
        }
    }

    private fun handleRouteError(error: DeepLinkError) {
        // DefaultError reopens the main task first and then shows the deep-link error toast.
        when (error) {
            is DeepLinkError.DefaultError -> {
                openMainTask()
                showToast(this@DeepLinkLoaderActivity, ToastMessages.deepLinkError)
            }
        }
    }

    private fun trackRouteResult(intentRouteBuilderSuccessResult: DeepLinkResult.DeepLinkRoute) {
        // Only ImportStickerList logs an event, with the URI count and the referrer; for example,
        // three imported URIs log a size of 3.
        when (intentRouteBuilderSuccessResult) {
            is DeepLinkResult.DeepLinkRoute.ImportStickerList -> {
                trackingUtil.logEvent(DeepLinkScreen.DeepLinkSection.DeepLinkImportEvents.onImportImage(intentRouteBuilderSuccessResult.uriList.size, intentRouteBuilderSuccessResult.referrer))
            }
            else -> {}
        }
    }

    private fun openMainTask() {
        // A task that is already running is brought forward rather than restarted; if none is
        // running, the app starts over from the splash screen.
        if (appTaskInfoProvider.isTaskRunning()) {
            bringTaskToFront()
        } else {
            navigator.startOverFromSplashScreen(this, null)
        }
    }

    private fun bringTaskToFront() {
        // If findAppTask returns null, the safe call does nothing and no task is moved.
        appTaskInfoProvider.findAppTask(TaskType.DEFAULT_TASK)?.moveToFront()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 31 and later, the listener returns false for every pre-draw pass, so this
        // activity never draws a frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            findViewById<View>(android.R.id.content)!!.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    // Cancels every draw pass so no content is shown.
                    override fun onPreDraw(): Boolean = false
                })
        }

        // Only VIEW intents that carry a URI are routed; a launch with any other action or without
        // data finishes at once.
        if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
            launch {
                // requireNotNull reads intent.data again inside the coroutine and throws
                // IllegalArgumentException if it is null by then.
                handleDeepLink(requireNotNull(intent.data))
                userPreference.lastLaunchTimestamp = System.currentTimeMillis()
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity.
                finishAffinity()
            }
        } else {
            finishAffinity()
        }
    }
}
