/*
 * Starts installing a downloaded APK. If the app may not yet request package installs, it opens
 * RequestPermissionActivity instead and passes the Uri and the force-update flag as extras.
 * Otherwise it hands the APK to the system installer through an ACTION_VIEW intent.
 */
package update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import io.belvinor.android.update.activity.RequestPermissionActivity
import java.io.File

private fun getFileUri(context: Context, file: File): Uri {
    return FileProvider.getUriForFile(
        context,
        context.packageName + ".fileprovider", file
    )
}

internal fun Context.installApk(apkUri: Uri, isForceUpdate: Boolean) {
    if (!packageManager.canRequestPackageInstalls()) {
        val intent = Intent(this, RequestPermissionActivity::class.java)
        // NEW_TASK is needed because the receiver may be a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("key_apk_uri", apkUri)
        intent.putExtra("key_is_force_update", isForceUpdate)
        startActivity(intent)
        return
    }
    startInstall(this, apkUri)
}

private fun startInstall(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // A file Uri is converted into a content Uri through FileProvider under the authority
    // packageName plus ".fileprovider", because Android will not pass raw file Uris to other apps.
    // Uris with other schemes are used unchanged.
    val installUri =
        if (uri.scheme == "file") getFileUri(context, uri.toFile()) else uri
    intent.setDataAndType(installUri, "application/vnd.android.package-archive")
    context.startActivity(intent)
}
