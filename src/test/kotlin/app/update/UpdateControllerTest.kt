/*
 * Drives UpdateController through Robolectric shadows. The listener logs each callback as a string
 * in events and keeps the latest choice handler in answer, so a test calls answer to play the
 * user. finishDownload simulates the download service: it finds the newest request in the
 * DownloadManager shadow, writes its file, sets its status and broadcasts completion. Installs
 * show up as the next activity the application starts. JUnit builds a new instance for each test,
 * so events and the controller start empty every time.
 */
package app.update

import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import app.update.store.UpdatePrefs
import errors.DownloadException
import errors.UpdateErrorException
import io.belvinor.android.update.activity.RequestPermissionActivity
import io.belvinor.android.update.model.Upgrade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import view.UpdateChoice
import view.UpdateViewListener
import java.io.File

/** The update check, the choice, the download, auto download and install. */
@RunWith(RobolectricTestRunner::class)
class UpdateControllerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val downloadManager = app.getSystemService(DownloadManager::class.java)
    /**
     * The path the controller downloads to and checks for a finished APK; downloadThenInstall
     * checks it against the request's destination.
     */
    private val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update/upgrade.apk")

    private val events = mutableListOf<String>()
    /**
     * showChoice replaces this on every call, so after a re-offer it answers the newest offer.
     */
    private lateinit var answer: (UpdateChoice) -> Unit
    private val controller = UpdateController(app) {
        object : UpdateViewListener {
            override fun onNoUpdate() {
                events += "no update"
            }

            override fun showChoice(downloaded: Boolean, upgrade: Upgrade, handler: (UpdateChoice) -> Unit) {
                events += "choice ${upgrade.availableVersion} downloaded=$downloaded"
                answer = handler
            }

            override fun onDownloadError(e: DownloadException) {
                events += "download error ${e.code}"
            }

            override fun onUpdateError(e: UpdateErrorException) {
                events += "update error"
            }
        }
    }

    /**
     * The defaults give an offer that is not forced, and its md5 matches the bytes that storeApk
     * and finishDownload write.
     */
    private fun upgrade(version: String = "2.0", url: String = "https://example.com/app.apk", force: Boolean = false) =
        Upgrade().apply {
            hasUpdate = true
            forceUpdate = force
            availableVersion = version
            downloadUrl = url
            md5 = "AEEA561D3B360205BB094EEEB48689BE" // md5 of "apk bytes"
        }

    private fun storeApk() {
        apk.parentFile!!.mkdirs()
        apk.writeText("apk bytes")
    }

    /**
     * Takes the highest id from 0 to 9 that has a request, so it finds the newest download only
     * while ids stay in that range. With no request at all, last throws NoSuchElementException.
     */
    private fun lastRequestId() = (0L..9L).last { shadowOf(downloadManager).getRequest(it) != null }

    /** Plays the download service: writes the file, sets the status and announces the end. */
    private fun finishDownload(status: Int, content: String? = "apk bytes") {
        val id = lastRequestId()
        val request = shadowOf(downloadManager).getRequest(id)
        // A null content writes no file, as for a failed download.
        content?.let { File(shadowOf(request).destination.path!!).apply { parentFile!!.mkdirs() }.writeText(it) }
        shadowOf(request).status = status
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The broadcast is delivered on the main looper, and idling it runs the receiver before
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateCheck() {
        storeApk()
        // A bare Upgrade() is reported as no update, and the stored APK is deleted.
        controller.showUpgrade(Upgrade(), manual = true)
        assertEquals(listOf("no update"), events)
        assertFalse(apk.exists())

        controller.showUpgrade(upgrade(), manual = false)
        // The expected events show nothing for this second offer, made while the first is still
        // unanswered.
        controller.showUpgrade(upgrade(), manual = false)
        answer(UpdateChoice.Ignore)
        // After Ignore, the same version offered automatically shows nothing.
        controller.showUpgrade(upgrade(), manual = false)
        storeApk()
        // A manual check shows an ignored version again. downloaded=true because the stored file
        // matches the md5.
        controller.showUpgrade(upgrade(), manual = true)
        answer(UpdateChoice.Cancel)
        // Ignoring 2.0 does not hide 3.0. The same file still counts as downloaded, since its md5
        // matches this offer too.
        controller.showUpgrade(upgrade("3.0"), manual = false)
        answer(UpdateChoice.Ignore)
        // A forced offer is shown even though Ignore was just given for 3.0.
        controller.showUpgrade(upgrade("3.0", force = true), manual = false)
        assertEquals(
            listOf(
                "no update", "choice 2.0 downloaded=false", "choice 2.0 downloaded=true",
                "choice 3.0 downloaded=true", "choice 3.0 downloaded=true"
            ), events
        )
    }

    @Test
    fun choice() {
        controller.showUpgrade(upgrade(), manual = false)
        answer(UpdateChoice.Ignore)
        assertTrue(UpdatePrefs(app).ignoreCurrentUpdate)

        controller.showUpgrade(upgrade("3.0", force = true), manual = false)
        // For a forced offer, Cancel and then Ignore each bring the offer back, so there are three
        // 3.0 choice events.
        answer(UpdateChoice.Cancel)
        answer(UpdateChoice.Ignore)
        assertEquals(3, events.count { it.startsWith("choice 3.0") })
    }

    @Test
    fun downloadThenInstall() {
        controller.showUpgrade(upgrade(), manual = false)
        answer(UpdateChoice.Update)
        val request = shadowOf(downloadManager).getRequest(lastRequestId())
        assertEquals("https://example.com/app.apk", shadowOf(request).uri.toString())
        // Update starts a request that uses downloadUrl as its URI and the APK path as its
        // destination.
        assertEquals(apk.path, shadowOf(request).destination.path)

        finishDownload(DownloadManager.STATUS_SUCCESSFUL)
        // A finished download with matching bytes offers the update again, now as downloaded.
        assertEquals("choice 2.0 downloaded=true", events.last())
        answer(UpdateChoice.Update)
        // The shadow package manager refuses package installs by default, so installing goes
        // through the permission screen.
        assertEquals(RequestPermissionActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun downloadErrorsReachTheListener() {
        controller.showUpgrade(upgrade(url = ""), manual = false)
        answer(UpdateChoice.Update)
        controller.showUpgrade(upgrade(url = "ftp://example.com/app.apk"), manual = false)
        answer(UpdateChoice.Update)
        controller.showUpgrade(upgrade(), manual = false)
        answer(UpdateChoice.Update)
        finishDownload(DownloadManager.STATUS_FAILED, content = null)
        controller.showUpgrade(upgrade(), manual = false)
        answer(UpdateChoice.Update)
        finishDownload(DownloadManager.STATUS_SUCCESSFUL, content = "broken bytes")
        // Expected codes: an empty URL gives 2, an ftp URL gives 5, and a failed status gives 4
        // from DownloadReceiver. A success whose bytes fail the md5 gives an update error instead.
        assertEquals(
            listOf("download error 2", "download error 5", "download error 4", "update error"),
            events.filter { !it.startsWith("choice") })
    }

    @Test
    fun autoDownloadOnWifi() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // Wi-Fi on the active network and the saved preference together make the offer download at
        // once, with no choice shown.
        controller.prefs.updateWifiAutoDownload(true)

        controller.showUpgrade(upgrade(), manual = false)
        assertEquals(1, shadowOf(downloadManager).requestCount)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun install() {
        storeApk()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        controller.showUpgrade(upgrade(force = true), manual = false)
        answer(UpdateChoice.Update)
        val view = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", view.type)
        // With installs allowed, Update on a stored matching APK opens a package-archive view of a
        // FileProvider content URI.
        assertEquals("content://io.belvinor.budget.fileprovider/external_files/Download/update/upgrade.apk", view.dataString)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // The same handler is called again, now with installs refused.
        answer(UpdateChoice.Update)
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(RequestPermissionActivity::class.java.name, ask.component!!.className)
        // The URI handed to the permission screen has the APK's file path as its path, unlike the
        // content URI above.
        assertEquals(File(ask.getParcelableExtra<android.net.Uri>("key_apk_uri")!!.path!!), apk)
        assertTrue(ask.getBooleanExtra("key_is_force_update", false))
    }
}
