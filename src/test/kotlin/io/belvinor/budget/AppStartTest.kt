/*
 * Builds MainActivity through create, start and resume, and checks that the lifecycle monitor
 * reports it as resumed. println puts the class name and stage into the test output.
 */
package io.belvinor.budget

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app start and the README's start command: launches MainActivity and prints its state. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun mainActivityResumes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The stage comes from the lifecycle monitor rather than from the activity itself.
        val stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
        println("${activity.javaClass.name}: $stage")
        assertEquals(Stage.RESUMED, stage)
    }
}
