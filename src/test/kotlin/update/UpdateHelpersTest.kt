/*
 * Tests that ActivityTracker follows the resumed activity, and how Md5Verifier compares a file's
 * hash with an expected hex string.
 */
package update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** ActivityTracker and Md5Verifier. */
@RunWith(RobolectricTestRunner::class)
class UpdateHelpersTest {

    @Test
    fun activityTrackerFollowsResumedActivity() {
        // register hooks the application, so activities built afterwards are tracked. A pause
        // clears the tracked activity.
        ActivityTracker.register(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        assertEquals(controller.get(), ActivityTracker.getCurrentActivity())
        controller.pause()
        assertNull(ActivityTracker.getCurrentActivity())
    }

    @Test
    fun md5Matches() {
        val file = File.createTempFile("apk", ".bin").apply { writeText("apk bytes") }
        assertTrue(Md5Verifier.matches("aeea561d3b360205bb094eeeb48689be", file))
        // The hex comparison ignores case.
        assertTrue(Md5Verifier.matches("AEEA561D3B360205BB094EEEB48689BE", file))
        assertFalse(Md5Verifier.matches("00ea561d3b360205bb094eeeb48689be", file))
        // An empty expected hash never matches.
        assertFalse(Md5Verifier.matches("", file))
        file.delete()
        // A missing file gives false instead of throwing.
        assertFalse(Md5Verifier.matches("aeea561d3b360205bb094eeeb48689be", file))
    }
}
