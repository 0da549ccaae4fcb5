/*
 * Runs the app update flow. An incoming Upgrade is stored and checked, then either downloaded
 * automatically on Wi-Fi, offered to the user through the view listener, or dropped when the user
 * ignored this version. A finished download passes an MD5 check and then re-enters the check, so
 * the now-valid file is offered for install. The stored upgrade guards against showing the same
 * one twice and is cleared whenever a flow ends, while forced updates are shown again after any
 * dismissal, install or error.
 */
package app.update

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri

import androidx.core.net.toUri

import app.device.WifiChecker
import app.update.store.UpdatePrefs

import errors.DownloadException
import errors.UpdateErrorException

import io.belvinor.android.update.model.Upgrade

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.CompletableSource

import update.DownloadHelper
import update.cleanApkDir
import update.getApkFile
import update.getValidApkUri
import update.installApk
import update.verifyApk

import view.UpdateChoice
import view.UpdateViewListener

class UpdateController(
    context: Context,
    private val viewListenerFunc: () -> UpdateViewListener
) {

    private val appContext = context.applicationContext

    val prefs = UpdatePrefs(context)

    /**
     * Upgrade in progress, set by showUpgrade and cleared when a dismissal, finish or skipped
     * prompt ends the flow.
     */
    private var upgrade: Upgrade? = null

    fun showUpgrade(upgrade: Upgrade, manual: Boolean) {
        prefs.apply {
            // A new available version resets the ignore flag, so ignoring one version never
            // suppresses later ones.
            if (upgrade.availableVersion != currentVersion) {
                updateIgnoreCurrentUpdate(false)
                updateCurrentVersion(upgrade.availableVersion)
            }
            if (upgrade.hasUpdate) {
                // Returns early when an equal upgrade is already in progress, so no duplicate
                // dialog or download starts.
                if (this@UpdateController.upgrade == upgrade) return
                this@UpdateController.upgrade = upgrade
                checkUpgrade(manual)
            } else {
                if (manual) viewListenerFunc().onNoUpdate()
                appContext.cleanApkDir()
            }
        }
    }

    private fun handleDismiss(upgrade: Upgrade, manual: Boolean, ignore: Boolean) {
        // Clearing first lets the recursive showUpgrade for a forced update pass the duplicate
        // guard.
        clearUpgrade()
        if (upgrade.forceUpdate) {
            // forced update couldn't be dismissed.
            // show upgrade dialog again.
            showUpgrade(upgrade, manual)
        } else {
            // Only Ignore on an optional update persists the flag, while Cancel leaves later
            // automatic checks free to prompt again.
            if (ignore) {
                prefs.updateIgnoreCurrentUpdate(true)
            }
        }
    }

    private fun finishUpgrade(upgrade: Upgrade, manual: Boolean) {
        clearUpgrade()
        if (upgrade.forceUpdate) {
            // forced update couldn't be dismissed.
            // show upgrade dialog again.
            showUpgrade(upgrade, manual)
        }
    }

    private fun checkUpgrade(manual: Boolean) {
        val upgrade = this.upgrade ?: return

        val viewListener = viewListenerFunc()

        val validUri = appContext.getValidApkUri(upgrade)
        val downloaded = validUri != null

        // Example: with auto-download on, Wi-Fi connected and no valid APK, the download starts
        // unasked. After it succeeds, checkUpgrade finds the file valid and shows the install
        // choice.
        if (!downloaded && canAutoDownload()) {
            startDownload(downloaded, validUri, upgrade, manual)
        } else if (upgrade.forceUpdate || manual || !prefs.ignoreCurrentUpdate) {
            viewListener.showChoice(
                downloaded,
                upgrade,
                UpdateChoiceHandler(downloaded, validUri, upgrade, manual)
            )
        } else {
            // The user ignored this optional update and the check is automatic, so nothing is
            // shown.
            clearUpgrade()
        }
    }

    @SuppressLint("CheckResult")
    private fun startDownload(
        downloaded: Boolean,
        validUri: Uri?,
        upgrade: Upgrade,
        manual: Boolean
    ) {
        // A valid file already exists, so it is installed directly and the flow finishes, showing
        // again only if forced.
        if (downloaded) {
            appContext.installApk(validUri!!, upgrade.forceUpdate)
            finishUpgrade(upgrade, manual)
            return
        }

        // Code 1 marks a missing target file, and code 2 below marks an absent download URL.
        val apkUri = appContext.getApkFile()?.toUri() ?: run {
            handleError(upgrade, manual, DownloadException(1))
            return
        }

        val downloadUrl = upgrade.downloadUrl.takeIf { !it.isNullOrEmpty() } ?: run {
            handleError(upgrade, manual, DownloadException(2))
            return
        }

        DownloadHelper.download(appContext, apkUri, downloadUrl)
            .andThen(Md5VerifyCallback(upgrade, apkUri))
            .subscribe({ checkUpgrade(false) }, { handleError(upgrade, manual, it) })
    }

    private fun handleError(upgrade: Upgrade, manual: Boolean, e: Throwable) {
        val viewListener = viewListenerFunc()
        // Errors of other types are not reported, but they still end the flow below.
        when (e) {
            is DownloadException -> viewListener.onDownloadError(e)
            is UpdateErrorException -> viewListener.onUpdateError(e)
            else -> {}
        }
        finishUpgrade(upgrade, manual)
    }

    private inner class UpdateChoiceHandler(
        private val downloaded: Boolean,
        private val validUri: Uri?,
        private val upgrade: Upgrade,
        private val manual: Boolean
    ) : (UpdateChoice) -> Unit {

        /**
         * Update either installs the already valid file or starts a download, depending on the
         * state captured when the choice was shown.
         */
        override fun invoke(choice: UpdateChoice) {
            when (choice) {
                UpdateChoice.Update -> startDownload(downloaded, validUri, upgrade, manual)
                UpdateChoice.Ignore -> handleDismiss(upgrade, manual, true)
                UpdateChoice.Cancel -> handleDismiss(upgrade, manual, false)
            }
        }
    }

    private fun clearUpgrade() {
        this.upgrade = null
    }

    // downloads automatically only when the setting allows it and Wi-Fi is connected
    private fun canAutoDownload(): Boolean {
        return prefs.wifiAutoDownload && WifiChecker.isWifiConnected(appContext)
    }

    private class Md5VerifyCallback(
        private val upgrade: Upgrade,
        private val uri: Uri
    ) : CompletableSource {
        override fun subscribe(observer: CompletableObserver) {
            // A mismatch becomes an UpdateErrorException, which handleError passes to
            // onUpdateError.
            if (verifyApk(upgrade, uri)) {
                observer.onComplete()
            } else {
                observer.onError(UpdateErrorException("md5 verify fail!"))
            }
        }
    }
}
