/*
 * Finds the cached upgrade APK under the app's external Downloads directory and checks it against
 * the MD5 carried in Upgrade. A file that fails the check is deleted.
 */
package update

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.net.toFile
import util.FileHelper
import io.belvinor.android.update.model.Upgrade
import java.io.File

/**
 * toFile accepts only file-scheme Uris, so passing a content Uri here throws.
 */
internal fun verifyApk(upgrade: Upgrade, uri: Uri) = checkMd5(upgrade, uri.toFile())

private fun checkMd5(upgrade: Upgrade, apkFile: File): Boolean {
    // If upgrade has no md5, the check counts as failed.
    return upgrade.md5?.let { Md5Verifier.matches(it, apkFile) } ?: false
}

private fun getApkDir(context: Context): File? {
    return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        ?.let { FileHelper.resolve(it, "/update") }
}

/**
 * Returns null when the external files directory is unavailable; otherwise it returns whether the
 * recursive delete fully succeeded.
 */
internal fun Context.cleanApkDir() = getApkDir(this)?.deleteRecursively()

internal fun Context.getApkFile(): File? {
    return getApkDir(this)?.let { updateDir -> FileHelper.resolve(updateDir, "/upgrade.apk") }
}

internal fun Context.getValidApkUri(upgrade: Upgrade): Uri? {
    return getApkFile()?.let {
        val md5Match = checkMd5(upgrade, it)
        // A missing or mismatching file is removed, so a later attempt starts from a fresh
        // download. The result is a file Uri only when the hash matched.
        if (!md5Match) it.deleteRecursively()

        if (md5Match) it else null
    }?.let { Uri.fromFile(it) }
}
