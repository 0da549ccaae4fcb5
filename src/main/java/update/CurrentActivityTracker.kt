/*
 * Keeps a reference to the activity that most recently resumed, which ActivityTracker reports as
 * the current one. Only the resume and pause callbacks change it; all the other lifecycle
 * callbacks do nothing.
 */
package update

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class CurrentActivityTracker : Application.ActivityLifecycleCallbacks {

    private var activity: Activity? = null

    fun getActivity() = activity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // ignore
    }

    override fun onActivityDestroyed(activity: Activity) {
        // ignore
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check prevents a late pause of an older activity from clearing a newer
        // activity that has already resumed.
        if (this.activity == activity) {
            this.activity = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // ignore
    }

    override fun onActivityStarted(activity: Activity) {
        // ignore
    }

    override fun onActivityStopped(activity: Activity) {
        // ignore
    }
}
