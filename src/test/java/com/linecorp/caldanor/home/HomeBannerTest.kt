package com.linecorp.caldanor.home

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.linecorp.caldanor.home.HomePage.get
import com.linecorp.caldanor.model.BannerItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Create tab's banner pager: the built-in banner opens its link. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun resetBackend() = HomePage.state.reset()

    @Test
    fun builtInBannerOpensItsLink() {
        HomePage.logIn()
        HomePage.quietPopups()
        val page = HomePage.launch(HomePage.navigator.tabIntentFactory.newIntent())
        // The built-in banner comes after a second, unless the notice service has banners.
        HomePage.idle(1_500)
        // The banner pager is the only list of the Create tab whose items are clicked.
        val banner = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction())
        HomePage.waitUntil { compose.onAllNodes(banner).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(banner).onFirst().performClick()
        HomePage.idle()

        val started = page.get { shadowOf(it).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(BannerItem.BuiltInBannerItem.Banner1().getLink(HomePage.app), started.dataString)
        page.close()
    }
}
