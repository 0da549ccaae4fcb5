/*
 * Drives RequestPermissionActivity under Robolectric. On start it opens the unknown-sources
 * settings screen for a result, and once installs are granted it opens the APK and finishes. When
 * the settings screen cannot be started, a dialog offers the store. When the store cannot be
 * opened either, a second dialog only confirms. Each path ends with the activity finishing.
 */
package io.belvinor.android.update.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.belvinor.android.update.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import texts.UpdateTexts

/** The install permission screen, on each of its paths. */
@RunWith(RobolectricTestRunner::class)
class RequestPermissionActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val apkUri = Uri.parse("content://io.belvinor.budget.fileprovider/external_files/upgrade.apk")
    private val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=io.belvinor.budget"))

    /**
     * setup runs create, start and resume, so the settings request has already been started when
     * this returns.
     */
    private fun launch(): RequestPermissionActivity = Robolectric.buildActivity(
        RequestPermissionActivity::class.java,
        Intent(app, RequestPermissionActivity::class.java)
            .putExtra("key_apk_uri", apkUri)
            .putExtra("key_is_force_update", true)
    ).setup().get()

    /** Clicks the dialog's button and returns the title and button text it showed. */
    private fun clickDialog(): List<String> {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        // The title and button text are read before the click, which dismisses the dialog.
        val shown = listOf(dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text, button.text)
        button.performClick()
        // Runs whatever the click posted, such as the next activity start or dialog.
        shadowOf(Looper.getMainLooper()).idle()
        return shown.map { it.toString() }
    }

    @Test
    fun grantedPermissionInstalls() {
        val activity = launch()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The settings screen is started for a result with request code 233.
        assertEquals(233, request.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.action)

        // The grant is set before receiveResult, so it is already in place when the activity
        // handles the result.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(apkUri, install.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutSettingsScreenOffersTheStore() {
        // With checkActivities on, starting an intent that nothing resolves throws. Only the store
        // intent is registered, so opening the settings screen fails.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            market, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        val activity = launch()
        assertEquals(listOf(UpdateTexts.current.installPermissionFailed(), app.getString(R.string.update_go)), clickDialog())
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutStoreConfirms() {
        shadowOf(app).checkActivities(true)
        val activity = launch()
        // The first button tries the store, which nothing resolves either. A second dialog then
        // appears, and its button reads update_confirm.
        clickDialog()
        assertEquals(app.getString(R.string.update_confirm), clickDialog()[1])
        assertTrue(activity.isFinishing)
    }
}
