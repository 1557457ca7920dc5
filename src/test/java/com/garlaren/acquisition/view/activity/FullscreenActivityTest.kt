/*
 * Checks where the splash screen leads: LoginActivity when LOGIN_FLAG is unset, MainDashboard when
 * it is true. nextScreen builds the splash screen, advances the main looper so its delayed start
 * can run, and returns the class name of the activity it started.
 */
package com.garlaren.acquisition.view.activity

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.garlaren.acquisition.TestHost
import com.garlaren.acquisition.utils.ACU
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FullscreenActivityTest {

    @Before
    fun setUp() { TestHost.setUp() }

    private fun nextScreen(): String? {
        val splash = Robolectric.buildActivity(FullscreenActivity::class.java).setup().get()
        // Ten seconds of looper time is enough for the splash delay to run out before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // Returns null if nothing was started, so a missing navigation fails the assert instead of
        // throwing here.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun opensLoginWhenNotLoggedIn() {
        assertEquals(LoginActivity::class.java.name, nextScreen())
    }

    @Test
    fun opensDashboardWhenLoggedIn() {
        ACU.MySP.setSPBoolean(RuntimeEnvironment.getApplication(), ACU.LOGIN_FLAG, true)
        assertEquals(MainDashboard::class.java.name, nextScreen())
    }
}
