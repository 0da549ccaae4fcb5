/*
 * Wraps a DownloadManager download in a lazy Completable. Nothing is enqueued until something
 * subscribes, and at that point DownloadTask does the work.
 */
package update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import io.reactivex.rxjava3.core.Completable

object DownloadHelper {

    private var downloadManager: DownloadManager? = null

    fun download(
        context: Context,
        localUri: Uri,
        url: String,
        downloadTitle: String = "正在下载安装包"
    ): Completable {
        return Completable.create(DownloadTask(context, localUri, url, downloadTitle))
    }

    internal fun getDownloadManager(context: Context): DownloadManager {
        // The system DownloadManager is fetched on the first call and cached in this object. Later
        // calls ignore the context passed in.
        return downloadManager ?: (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).apply {
            downloadManager = this
        }
    }
}
