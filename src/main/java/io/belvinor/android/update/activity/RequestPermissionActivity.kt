/*
 * Asks for the install-unknown-apps permission and, once it is granted, passes the APK uri from
 * its launch intent to installApk. onCreate opens the system settings page for this package.
 * onActivityResult checks the permission and always closes the activity. When a screen cannot be
 * opened, a one-button dialog takes over, and dismissing the latest dialog finishes the activity.
 */
package io.belvinor.android.update.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.belvinor.android.update.R
import texts.UpdateTexts
import update.installApk

class RequestPermissionActivity : AppCompatActivity() {

  /**
   * Reassigned by each showDialog call, so a dialog dismissed after a newer one was shown no
   * longer matches and leaves the activity open.
   */
  private var dialog: DialogInterface? = null

  private fun openMarket() {
    try {
      val uri = Uri.parse("market://details?id=$packageName")
      startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: Exception) {
      // Reached when nothing handles the market scheme; this dialog only confirms and then closes
      // the activity.
      showDialog("打开应用商店失败", getString(R.string.update_confirm))
    }
  }

  private fun showDialog(
    title: String,
    buttonText: String,
    onConfirm: (DialogInterface) -> Unit = {}
  ) {
    dialog = AlertDialog.Builder(this)
      .setTitle(title)
      .setPositiveButton(
        buttonText, DialogClickListener(onConfirm)
      )
      .setOnDismissListener {
        // Dismissing the latest dialog, including by its button, closes the activity.
        if (it === dialog) finish()
      }
      .show()
  }

  private fun requestInstallPermission() {
    val uri = Uri.parse("package:$packageName")
    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
    intent.data = uri
    try {
      // 233 must match the check in onActivityResult.
      startActivityForResult(intent, 233)//自定义的code
    } catch (exception: ActivityNotFoundException) {
      // Without the settings screen, the button offers this app's store page instead.
      showDialog(UpdateTexts.current.installPermissionFailed(), getString(R.string.update_go)) {
        openMarket()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Read from the launch intent, not from the result data.
    val isForceUpdate = intent.getBooleanExtra("key_is_force_update", false)
    if (requestCode == 233) {
      // Back from the settings screen reports a cancelled result, so only the permission counts.
      // Without it the activity just closes.
      if (packageManager.canRequestPackageInstalls()) {
        val apkUri = intent.getParcelableExtra<Uri>("key_apk_uri")
        if (apkUri != null) {
          installApk(apkUri, isForceUpdate)
        }
      }
    }
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestInstallPermission()
  }

  private class DialogClickListener(private val listener: (DialogInterface) -> Unit) :
    DialogInterface.OnClickListener {
    /**
     * Runs the callback before dismissing. If openMarket fails, its new dialog is already the
     * latest when this one's dismiss listener runs, so the activity stays open to show it.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
      listener.invoke(dialog)
      dialog.dismiss()
    }
  }
}
