package com.linecorp.caldanor.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.app.ActivityCompat
import analytics.AnalyticsTracker
import app.extension.isAtLeastApi31
import app.extension.showToast
import app.screen.ImportingImageScreen
import app.caldanor.routing.RouteNavigator
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.lifecycle.SchedulerProvider
import app.resources.R.string as ImportErrorMessages
import logging.Logger2
import androidx.core.content.MimeTypeFilter

class ExternalImageReceiverActivity : ReceiverBaseActivity(), CoroutineScope {
    /**
     * This flag is set once an intent has been handled and cleared when a new intent arrives.
     */
    private var intentHandled: Boolean = false
    private val job = Job()
    override val coroutineContext: CoroutineContext = SchedulerProvider.instance.defaultThread() + job

    lateinit var navigator: RouteNavigator
    lateinit var trackingUtil: AnalyticsTracker

    private fun handleSendIntent(intent: Intent) {
        Logger2.d("parsing image uri from intent: action=${intent.action}, type=${intent.type}")

        // SEND carries one URI and SEND_MULTIPLE carries a list; any other action produces an
        // empty list.
        val streamUris: List<Uri> = when (intent.action) {
            Intent.ACTION_SEND -> {
                val streamUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                } else {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                }
                // listOfNotNull returns an empty list when the extra is missing or is not a Uri.
                listOfNotNull(streamUri)
            }
            Intent.ACTION_SEND_MULTIPLE -> {
                val streamUriList = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                } else {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                }
                streamUriList ?: listOf()
            }
            else -> listOf()
        }

        val uri = streamUris.filter {
            // getType asks the content provider for the MIME type; a null type never matches. For
            // example, three shared URIs typed image/png, image/jpeg and application/pdf leave
            // two.
            MimeTypeFilter.matches(contentResolver.getType(it), "image/*")
        }

        Logger2.d("uri size=${streamUris.size}, image uri size=${uri.size}")

        // With no image left, a toast is shown and the affinity closes, so no route is launched
        // and no import event is logged.
        if (uri.isEmpty()) {
            showToast(this@ExternalImageReceiverActivity, ImportErrorMessages.noImageSelected)
            finishAffinity()
            return
        }

        val intents = navigator.lanviLioRouteFactory.createRoutingIntents(uri)
        navigator.launchRoute(this@ExternalImageReceiverActivity, intents)
        // The event logs the filtered count, not the shared count; the referrer host is null when
        // the referrer cannot be determined.
        trackingUtil.logEvent(ImportingImageScreen.ImportingImageFlowScreen.ImportingImageFlowActions.importImage(uri.size, ActivityCompat.getReferrer(this@ExternalImageReceiverActivity)?.host))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isAtLeastApi31()) {
            findViewById<View>(android.R.id.content)!!.viewTreeObserver.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    // Cancels every draw pass so no content is shown.
                    override fun onPreDraw(): Boolean = false
                })
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Clearing the flag and replacing intent lets the following onResume process the new share
        // instead of the old one.
        intentHandled = false
        this.intent = intent
    }

    override fun onResume() {
        super.onResume()
        // A resume after the intent has been handled, such as returning from the launched route,
        // closes this activity and the activities below it that share its affinity.
        if (intentHandled) {
            finishAffinity()
            return
        }

        handleSendIntent(intent)
        intentHandled = true
    }

    override fun onStart() {
        super.onStart()
        // The view event is logged on every start, including starts after the intent has already
        // been handled.
        trackingUtil.logEvent(ImportingImageScreen.viewEvent())
    }
}
