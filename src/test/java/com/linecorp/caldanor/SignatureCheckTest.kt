/*
 * Creates the production application class by hand and attaches the test context through its
 * protected attachBaseContext by reflection. It then expects onCreate to throw
 * IllegalStateException for this build's signature.
 */
package com.linecorp.caldanor

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** The signature check stays in force: the real application refuses this unsigned build. */
@RunWith(RobolectricTestRunner::class)
class SignatureCheckTest {
    @Test
    fun realAppRefusesUnsignedBuild() {
        val real = CaldaNorApp()
        ReflectionHelpers.callInstanceMethod<Unit>(
            real, "attachBaseContext",
            ReflectionHelpers.ClassParameter.from(Context::class.java, ApplicationProvider.getApplicationContext()),
        )
        assertThrows(IllegalStateException::class.java) { real.onCreate() }
    }
}
