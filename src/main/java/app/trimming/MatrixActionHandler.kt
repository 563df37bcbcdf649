/*
 * Implements the three matrix actions: each logs an analytics event, then asks the navigator to
 * switch state using the current image matrix.
 */
package app.trimming

import android.graphics.Matrix
import analytics.AnalyticsTracker
import app.prefs.AppPreferences
import app.screen.TrimmingScreen.ImageTrimmingScreen
import app.trimming2.TrimmingNavigator

class MatrixActionHandler(
    private val trackingUtil: AnalyticsTracker,
    private val trimmingNavigator: TrimmingNavigator,
    private val userPreference: AppPreferences
) : MatrixActions {
    override fun onApply(imageMatrix: Matrix) {
        trackingUtil.logEvent(ImageTrimmingScreen.ImageTrimmingActions.traceAction())
        // The tooltip flag is passed before being cleared, so the tooltip is requested only on the
        // first apply.
        trimmingNavigator.changeToFinetuneState(
            imageMatrix, userPreference.shouldShowImageEditToolTip)
        userPreference.shouldShowImageEditToolTip = false
    }

    override fun onCancel(imageMatrix: Matrix) {
        trackingUtil.logEvent(ImageTrimmingScreen.ImageTrimmingActions.grabcutAction())
        // Same read-then-clear pattern: the grab-cut tutorial flag can be true only on the first
        // cancel.
        trimmingNavigator.changeToAutoTrimState(
            imageMatrix,
            userPreference.shouldShowGrabCutTutorial,
        )
        userPreference.shouldShowGrabCutTutorial = false

    }

    override fun onReset(imageMatrix: Matrix) {
        trackingUtil.logEvent(ImageTrimmingScreen.ImageTrimmingActions.eraserAction())
        trimmingNavigator.changeToImageState(imageMatrix)
    }
}
