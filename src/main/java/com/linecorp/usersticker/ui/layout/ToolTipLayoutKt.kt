/*
 * Builds a tooltip overlay as a relative layout that takes touches, has the tooltip background
 * color and gets its content from the caller's block. Building it sets the window's status bar to
 * that same color at once. A tap on the overlay hides it and sets the status bar back to the
 * default color.
 */
package com.linecorp.usersticker.ui.layout

import android.app.Activity
import android.view.View
import android.view.ViewManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat

import com.linecorp.usersticker.extension.consumeTouches
import com.linecorp.usersticker.extension.onClick
import com.linecorp.usersticker.tooltip.R

import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.relativeLayout

fun ViewManager.toolTipLayout(
    activity: Activity,
    container: _RelativeLayout.() -> Unit
): RelativeLayout {
    // Read lazily, so the default color is looked up only on the first tap that hides the tooltip.
    val defaultStatusBarColor by lazy {
        ContextCompat.getColor(activity, R.color.status_bar_default)
    }
    // This happens at build time, before the returned layout is shown, so the status bar changes
    // even if the tooltip is never tapped.
    activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.tooltip_background)

    return relativeLayout {
        consumeTouches(true)
        backgroundColor = ContextCompat.getColor(activity, R.color.tooltip_background)
        container()
        // Hide the tooltip and restore the status bar color on tap
        onClick {
            visibility = View.GONE
            activity.window.statusBarColor = defaultStatusBarColor
        }
    }
}
