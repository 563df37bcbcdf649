/*
 * Extension helpers for activities: swapping the fragment in the main sticker container, starting
 * intents with a toast on failure, opening this app's system settings page, forwarding activity
 * results to fragments, and styling system bars for edge-to-edge display. The two composables find
 * the hosting ComponentActivity by unwrapping LocalContext through findComponentActivity, then
 * call applySystemBarStyle. One does so whenever the light-theme flag changes; the other does so
 * when it leaves composition, restoring the status-bar appearance it read when it first composed.
 */
package app.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import logging.Logger2
import app.R.id as IdResourceIds
import app.R.string as StringIds

fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    tag: String? = null,
    animation: FragmentAnimation? = null
) {
    supportFragmentManager.commit {
        // Only enter and exit animations are set, so pop transitions use the default.
        animation?.let {
            setCustomAnimations(
                it.enter,
                it.exit
            )
        }
        replace(IdResourceIds.stickers_main_container, fragment, tag)
    }
}

/**
 * Only ActivityNotFoundException is caught; the error is logged and a toast is shown.
 */
fun Activity.startActivitySafely(targetIntent: Intent) {
    try {
        startActivity(targetIntent)
    } catch (e: ActivityNotFoundException) {
        Logger2.e(e)
        // A VIEW intent gets the link-specific message; any other action, including a null one,
        // gets the generic message.
        when(targetIntent.action) {
            Intent.ACTION_VIEW -> {
                showToast(this, StringIds.openLinkFailed)
            }
            else -> {
                showToast(this, StringIds.actionFailed)
            }
        }
    }
}

fun Activity.isLaunchedFromHistory(): Boolean {
    // Tests a single flag bit, so other launch flags do not affect the result.
    return (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0
}

fun Activity.openApplicationDetailsSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // The package-scheme URI makes the settings screen open on this app's own details page.
    intent.data = Uri.fromParts("package", packageName, null)
    // Unlike startActivitySafely, a missing settings activity is not caught here.
    startActivity(intent)
}

fun AppCompatActivity.dispatchActivityResultToFragments(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
) {
    // Forwards the same result to every fragment currently held by the support fragment manager.
    supportFragmentManager.fragments.forEach { fragment ->
        fragment?.onActivityResult(
            requestCode,
            resultCode,
            data,
        )
    }
}

@Composable
fun EnableEdgeToEdgeEffect(
    isLightTheme: Boolean,
) {
    val context = LocalContext.current
    // Without a key, the lookup runs once and is reused for later recompositions.
    val activity = remember {
        context.findComponentActivity()
    }

    // Re-runs each time isLightTheme changes, so the bar style follows theme switches.
    LaunchedEffect(isLightTheme) {
        if (activity == null) {
            Logger2.d("EnableEdgeToEdgeEffect: ComponentActivity not found in context chain. Edge-to-edge will not be applied.")
            return@LaunchedEffect
        }
        activity.applySystemBarStyle(isLightTheme)
    }
}

@Composable
fun ResetSystemBarStyleOnDispose() {
    val context = LocalContext.current
    val activity = remember {
        context.findComponentActivity()
    }

    val window = activity?.window

    if (window != null) {
        // Read on each composition, but the dispose callback captures the value from the first
        // run, because the effect is keyed on Unit.
        val initialIsAppearanceLightStatusBars = WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightStatusBars

        DisposableEffect(Unit) {
            onDispose {
                activity.applySystemBarStyle(initialIsAppearanceLightStatusBars)
            }
        }
    } else {
        Logger2.d("ResetSystemBarStyleOnDispose: ComponentActivity or window not found. System bar style will not be reset on dispose.")
    }
}

fun ComponentActivity.applySystemBarStyle(isLightTheme: Boolean) {
    // The dark-mode decision comes only from isLightTheme, not from the system configuration.
    fun isDarkTheme(resources: Resources): Boolean {
        return isLightTheme.not()
    }

    // The status bar gets fully transparent scrims; the navigation bar uses the scrim colors
    // below.
    enableEdgeToEdge(
        statusBarStyle = SystemBarStyle.auto(
            lightScrim = Color.TRANSPARENT,
            darkScrim = Color.TRANSPARENT,
            detectDarkMode = ::isDarkTheme,
        ),
        navigationBarStyle = SystemBarStyle.auto(
            lightScrim = lightScrimColor,
            darkScrim = darkScrimColor,
            detectDarkMode = ::isDarkTheme,
        ),
    )
}

private val lightScrimColor = android.graphics.Color.argb(0xe6, 0xff, 0xff, 0xff)
private val darkScrimColor = android.graphics.Color.argb(0x80, 0x1b, 0x1b, 0x1b)

/**
 * The ComponentActivity check must come first, because an activity is itself a ContextWrapper.
 * Otherwise the loop would unwrap past it and return null.
 */
private fun Context.findComponentActivity(): ComponentActivity? {
    var context = this
    while (true) {
        when (context) {
            is ComponentActivity -> return context
            is ContextWrapper -> context = context.baseContext
            else -> return null
        }
    }
}
