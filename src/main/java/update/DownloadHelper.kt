package update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri

object DownloadHelper {

    private var downloadManager: DownloadManager? = null

    fun download(
        context: Context,
        localUri: Uri,
        url: String,
        downloadTitle: String = "正在下载安装包"
    ): n2.a_2 {
        return n2.a_2.c(DownloadTask(context, localUri, url, downloadTitle))
    }

    internal fun getDownloadManager(context: Context): DownloadManager {
        return downloadManager ?: (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).apply {
            downloadManager = this
        }
    }
}
