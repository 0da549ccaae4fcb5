/*
 * Subclasses get the completion broadcast. onReceive looks the download id up through the
 * DownloadManager and always calls exactly one of the two abstract callbacks. It passes code 3
 * when the query returns no row, and code 4 for any status other than successful, including
 * downloads still running.
 */
package receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import errors.DownloadException

/**
 * Turns ACTION_DOWNLOAD_COMPLETE into complete or error for the download's id.
 */
abstract class DownloadReceiver(private val downloadManager: DownloadManager) : BroadcastReceiver() {

    abstract fun onDownloadComplete(id: Long)

    abstract fun onDownloadError(id: Long, e: DownloadException)

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra gives -1, which is queried like any other id.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        // use closes the cursor even when a callback throws.
        downloadManager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
            if (!cursor.moveToFirst()) {
                // 3：下载任务不存在
                onDownloadError(id, DownloadException(3))
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                == DownloadManager.STATUS_SUCCESSFUL
            ) {
                onDownloadComplete(id)
            } else {
                // 4：下载失败
                onDownloadError(id, DownloadException(4))
            }
        }
    }
}
