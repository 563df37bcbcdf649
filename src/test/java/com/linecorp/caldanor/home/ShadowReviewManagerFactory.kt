package com.linecorp.caldanor.home

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Under tests, Play's review manager is its fake one (declared for every test in
 * robolectric.properties, so that all tests share one sandbox and one backend stand-in); it counts
 * the review flows launched.
 */
@Implements(ReviewManagerFactory::class)
class ShadowReviewManagerFactory {
    class CountingReviewManager(context: Context) : FakeReviewManager(context) {
        override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> =
            super.launchReviewFlow(activity, reviewInfo).also { launched++ }
    }

    companion object {
        @Volatile
        var launched = 0

        @JvmStatic
        @Implementation
        fun create(context: Context): ReviewManager = CountingReviewManager(context)
    }
}
