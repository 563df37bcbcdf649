/*
 * Tests RouteNavigatorImpl against Robolectric's shadow application, and each intent it starts is
 * read back from the shadow's queue of started activities. A stub TaskInspector fixes whether a
 * task is running and whether its top screen is allowed, so launchRoute can be made to choose
 * between starting the route directly and going through the splash screen. The access token and
 * the terms flag are set on the app component's shared objects before each launch. The last test
 * builds a real inspector with createTaskInspector and feeds it app tasks through a shadowed
 * ActivityManager.
 */
package com.linecorp.caldanor.rules

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.caldanor.routing.TaskInspector
import app.caldanor.routing.TaskType
import app.caldanor.routing.createTaskInspector
import app.caldanor.routing.getRoutingIntents
import app.caldanor.routing.putRoutingIntents
import com.linecorp.caldanor.TestCaldaNorApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppTask
import routing.RouteNavigatorImpl

/** Route checks: a route goes one screen at a time inside this app, and launching one starts over unless the app may go on. */
@RunWith(RobolectricTestRunner::class)
class RouteNavigatorRulesTest {
    /**
     * Read on every access, so each use gets the current test application; its shadow queues every
     * intent the navigator starts.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TestCaldaNorApp>()
    private val shadow get() = shadowOf(app)

    /**
     * Stub inspector: findAppTask gives null and countActivities gives 0. The top screen counts as
     * allowed only when both the allowed flag and the logged-in argument are true, the same rule
     * the real inspector shows for the maintenance dialog.
     */
    private class Tasks(val running: Boolean, val allowed: Boolean) : TaskInspector {
        override fun findAppTask(taskType: TaskType) = null
        override fun countActivities(taskType: TaskType) = 0
        override fun isTaskRunning() = running
        override fun isTopActivityAllowed(isLoggedIn: Boolean) = allowed && isLoggedIn
    }

    /**
     * Takes the component's shared preferences and account manager, so a token or terms flag set
     * on them is seen by every navigator built afterwards.
     */
    private fun navigator(tasks: TaskInspector = Tasks(true, true)) =
        RouteNavigatorImpl(app, app.component.appPreferences, app.component.accountManager, tasks)

    /**
     * Explicit intent into this app's package, with the class name prefixed "x.". For example,
     * screen("A") has class "x.A", and name() turns it back into "A".
     */
    private fun screen(name: String) = Intent().setClassName(app.packageName, "x.$name")
    private fun Intent.name() = component?.className?.removePrefix("x.")
    /**
     * Names of the routing intents stored in this intent's extras, or null when it carries none.
     */
    private fun Intent.route() = getRoutingIntents()?.map { it.name() }

    @Test
    fun nextScreenCarriesTheRestOfTheRouteAndMustBeThisApp() {
        val nav = navigator()
        val route = arrayListOf(screen("A"), screen("B"), screen("C"))
        // The head "A" is started with NEW_TASK, and the rest of the route rides along as its
        // routing intents. The head is also removed from the list the caller passed in.
        assertTrue(nav.goToNextActivityInRoute(app, route))
        val started = shadow.nextStartedActivity
        assertEquals("A", started.name())
        assertEquals(listOf("B", "C"), started.route())
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(listOf("B", "C"), route.map { it.name() })  // the caller's list lost its head

        // An empty route returns false and starts nothing.
        assertFalse(nav.goToNextActivityInRoute(app, arrayListOf()))
        assertNull(shadow.nextStartedActivity)

        val external = Intent().setClassName("com.other.app", "x.Evil")
        // A head in another package throws IllegalArgumentException, and so does a head with no
        // component at all. The null check that follows shows nothing was started before the
        // throw.
        assertThrows(IllegalArgumentException::class.java) { nav.goToNextActivityInRoute(app, arrayListOf(external, screen("B"))) }
        assertThrows(IllegalArgumentException::class.java) { nav.goToNextActivityInRoute(app, arrayListOf(Intent(Intent.ACTION_VIEW))) }
        assertNull(shadow.nextStartedActivity)
    }

    @Test
    fun redirectOnlyWhenTheIntentCarriesARoute() {
        val nav = navigator()
        var calls = 0
        // No route extra, or an empty route, returns false without running the callback.
        assertFalse(nav.redirectIfRouted(app, Intent()) { calls++ })
        assertFalse(nav.redirectIfRouted(app, Intent().putRoutingIntents(arrayListOf())) { calls++ })
        assertEquals(0, calls)
        assertNull(shadow.nextStartedActivity)

        // A route [B, C] runs the callback once, starts B, and hands C on as B's route.
        assertTrue(nav.redirectIfRouted(app, Intent().putRoutingIntents(arrayListOf(screen("B"), screen("C")))) { calls++ })
        assertEquals(1, calls)
        val started = shadow.nextStartedActivity
        assertEquals("B", started.name())
        assertEquals(listOf("C"), started.route())
    }

    @Test
    fun launchGoesStraightOnOnlyForALoggedInUserOnAnAllowedRunningScreen() {
        val prefs = app.component.appPreferences
        val account = app.component.accountManager
        // Sets the login and terms state, launches the route [A, B], and returns the one intent
        // started. The chained null check proves that exactly one intent was started.
        fun launch(token: String, terms: Boolean, tasks: Tasks): Intent {
            account.accessToken = token
            prefs.isAgreedToTerms = terms
            navigator(tasks).launchRoute(app, arrayListOf(screen("A"), screen("B")))
            return shadow.nextStartedActivity.also { assertNull(shadow.nextStartedActivity) }
        }

        // No token first: once a token is set, background calls may refresh it at any time.
        val noToken = launch("", true, Tasks(true, true))
        // Token set, terms agreed, task running and top screen allowed: A starts directly,
        // carrying [B].
        val direct = launch("token", true, Tasks(true, true))
        assertEquals("A", direct.name())
        assertEquals(listOf("B"), direct.route())

        // Each case breaks one condition: no token, terms not agreed, no running task, or top
        // screen not allowed. Each one lands on SplashActivity with isForStartOver set and the
        // whole route [A, B].
        listOf(
            noToken,
            launch("token", false, Tasks(true, true)),
            launch("token", true, Tasks(false, true)),
            launch("token", true, Tasks(true, false)),
        ).forEachIndexed { i, splash ->
            assertEquals("case $i", "com.linecorp.caldanor.activity.SplashActivity", splash.component?.className)
            assertTrue("case $i", splash.getBooleanExtra("isForStartOver", false))
            assertEquals("case $i", listOf("A", "B"), splash.route())
        }
    }

    @Test
    fun taskInspectorPicksTheFirstRunningTaskOfThisAppAndAllowsItsTopScreen() {
        val act = "com.linecorp.caldanor.activity."
        // Builds an AppTask whose shadow reports the given base and top activity in the given
        // package, a running flag and an activity count.
        fun task(pkg: String, base: String, top: String?, running: Boolean = true, count: Int = 1) =
            ShadowAppTask.newInstance().also {
                Shadow.extract<ShadowAppTask>(it).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
                    baseActivity = ComponentName(pkg, base)
                    topActivity = top?.let { name -> ComponentName(pkg, name) }
                    isRunning = running
                    numActivities = count
                })
            }
        val me = app.packageName
        val deepLink = task(me, act + "DeepLinkLoaderActivity", act + "MainPageActivity")
        val media = task(me, act + "ExternalImageReceiverActivity", act + "MainPageActivity")
        val default = task(me, act + "SplashActivity", act + "CustomMaintenanceDialogActivity", count = 3)
        val manager = shadowOf(app.getSystemService(ActivityManager::class.java))
        // List order matters. Another package's task comes first, then the deep-link and media
        // tasks, then a main-page task that is not running, then the splash-based task, then a
        // running main-page task whose top is SettingsActivity.
        manager.setAppTasks(listOf(
            task("com.other.app", act + "MainPageActivity", act + "MainPageActivity"),
            deepLink, media,
            task(me, act + "MainPageActivity", act + "MainPageActivity", running = false),
            default,
            task(me, act + "MainPageActivity", act + "SettingsActivity"),
        ))
        val inspector = createTaskInspector(app)
        // The default lookup skips the other package, the deep-link and media tasks and the
        // non-running task, and returns the splash-based task before the later settings task is
        // reached.
        assertSame(default, inspector.findAppTask(TaskType.DEFAULT_TASK))
        assertSame(deepLink, inspector.findAppTask(TaskType.DEEP_LINK_LOADER_TASK))
        assertSame(media, inspector.findAppTask(TaskType.MEDIA_RECEIVER_TASK))
        // Reports that task's numActivities, which is 3.
        assertEquals(3, inspector.countActivities(TaskType.DEFAULT_TASK))
        assertTrue(inspector.isTaskRunning())
        assertTrue(inspector.isTopActivityAllowed(true))    // the maintenance dialog, only when logged in
        assertFalse(inspector.isTopActivityAllowed(false))

        // Replacing the task list on the same inspector changes its answers, so it reads the tasks
        // on each call rather than keeping them. A running task topped by EditImageActivity is
        // running but not allowed.
        manager.setAppTasks(listOf(task(me, act + "MainPageActivity", act + "EditImageActivity")))
        assertTrue(inspector.isTaskRunning())
        assertFalse(inspector.isTopActivityAllowed(true))
        // A task with no top activity counts as neither running nor allowed.
        manager.setAppTasks(listOf(task(me, act + "MainPageActivity", null)))
        assertFalse(inspector.isTaskRunning())
        assertFalse(inspector.isTopActivityAllowed(true))
        manager.setAppTasks(listOf(deepLink, media))
        // Without a default task, findAppTask gives null, the count is 0 and nothing counts as
        // running.
        assertNull(inspector.findAppTask(TaskType.DEFAULT_TASK))
        assertEquals(0, inspector.countActivities(TaskType.DEFAULT_TASK))
        assertFalse(inspector.isTaskRunning())
    }
}
