/*
 * Opens a package's detail screen and pages through the packages the backend lists, checking the
 * description and the position count shown. Next and previous wrap round the ends of the list. A
 * package whose availability has ended is left out of both the stepping and the count.
 */
package com.linecorp.caldanor.decoframe

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.decoframe.DecoFrames.openPackageFromHome
import com.linecorp.caldanor.decoframe.DecoFrames.putPackage
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.home.HomePage.waitForText
import com.linecorp.caldanor.home.app
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

/** A package's detail screen, stepping through the packages of the list. */
@RunWith(RobolectricTestRunner::class)
class DecoFramePackageDetailTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = TestCaldaNorApp.backend.state.reset()

    @Test
    fun nextAndPreviousStepThroughThePackagesRoundTheEnds() {
        putPackage(5, "Flowers")
        putPackage(6, "Stars")
        putPackage(7, "Moon")
        ActivityScenario.launch<Activity>(compose.openPackageFromHome("Stars")).use {
            compose.waitForText("About Stars")
            // Stars is the second of three packages put, so the count reads 2 of 3.
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_count, 2, 3)).assertExists()
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_next)).performClick()
            compose.waitForText("About Moon")
            // Moon is last, so next wraps round to Flowers, the first.
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_next)).performClick()
            compose.waitForText("About Flowers")
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_count, 1, 3)).assertExists()
            // Previous from the first package wraps back to the last.
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_previous)).performClick()
            compose.waitForText("About Moon")
        }
    }

    @Test
    fun aPackagePastItsEndIsNotStepped() {
        putPackage(5, "Flowers")
        putPackage(6, "Stars")
        // The last package put, Stars, gets an availableUntil that has already passed.
        TestCaldaNorApp.backend.state.framePackages.last().addProperty("availableUntil", "2020-01-01T00:00:00+09:00")
        HomePage.logIn()
        // The detail is started straight from an intent carrying package id 5, after logging in
        // directly, since this route skips the main page.
        ActivityScenario.launch<Activity>(Intent().setClassName(app, DecoFrames.DETAIL).putExtra("obdeNexPackageId", 5L)).use {
            compose.waitForText("About Flowers")
            // With Stars expired, Flowers is the only package counted, so the count reads 1 of 1.
            compose.onNodeWithText(app.getString(R.string.deco_frame_package_detail_count, 1, 1)).assertExists()
        }
    }
}
