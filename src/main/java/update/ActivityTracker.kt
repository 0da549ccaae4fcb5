/*
 * Holds one process-wide CurrentActivityTracker. getCurrentActivity returns null until register
 * has attached it to the Application and an activity has resumed.
 */
package update

import android.app.Activity
import android.app.Application

object ActivityTracker {
    private val tracker: CurrentActivityTracker = CurrentActivityTracker()

    fun getCurrentActivity(): Activity? {
        return tracker.getActivity()
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(tracker)
    }
}
