package com.linecorp.caldanor.home

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.TestCaldaNorApp
import com.linecorp.caldanor.activity.MainPageActivity
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.await
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** What the home tests share: the logged-in start of the main page and the folder store. */
internal val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()

/** Logs in through the account manager, agrees to the terms and starts the page with [intent]. */
internal fun launchHome(
    intent: (RouteNavigator.TabIntentFactory) -> Intent = { it.newIntent() },
): ActivityScenario<MainPageActivity> {
    HomePage.logIn()
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    return ActivityScenario.launch(intent(app.component.routeNavigator.tabIntentFactory))
}

/** Runs [block] while the main looper is idled, where the store's callbacks arrive. */
internal fun <T> onMain(block: suspend () -> T): T {
    val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
    waitUntil { result.isCompleted }
    return runBlocking { result.await() }
}

internal fun createFolder(name: String): LanviLio =
    onMain { app.component.lanviLioRepository.createLanviLio(name, "", StickerType.STATIC).await() }

internal fun storedFolderNames(): List<String> =
    onMain { app.component.lanviLioRepository.getAllStickerGroupsAsync() }.map { it.name }

internal fun ActivityScenario<MainPageActivity>.nextStartedActivity(): Intent? {
    var next: Intent? = null
    onActivity { next = shadowOf(it).nextStartedActivity }
    return next
}

internal fun waitUntil(condition: () -> Boolean) {
    // Counted in real sleeps (at least 30 s): the test clock races, the log sender's SystemClock.sleep moves it on.
    repeat(1_500) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(condition())
}
