/*
 * Runs one download as a Completable subscription. It builds a DownloadManager request, registers
 * a DownloadReceiver for ACTION_DOWNLOAD_COMPLETE, and enqueues the request. It then forwards the
 * completion or error for its own download to the emitter. The id returned by enqueue is kept in
 * downloadId, so broadcasts about other downloads are ignored.
 */
package update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import errors.DownloadException
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import receiver.DownloadReceiver

internal class DownloadTask(
    private val context: Context,
    private val localUri: Uri,
    private val url: String,
    private val downloadTitle: String
) : CompletableOnSubscribe {

    /**
     * Stays -1 until enqueue returns, so no broadcast can match before the request exists.
     */
    private var downloadId: Long = -1

    override fun subscribe(emitter: CompletableEmitter) {
        val request: DownloadManager.Request
        try {
            request = DownloadManager.Request(Uri.parse(url))
        } catch (e: Exception) {
            // 5：无法根据 url 创建下载请求时的错误码
            emitter.onError(DownloadException(5, e))
            return
        }
        request.setDestinationUri(localUri)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setTitle(downloadTitle)

        val downloadManager = DownloadHelper.getDownloadManager(context)
        val receiver: BroadcastReceiver = object : DownloadReceiver(downloadManager) {
            override fun onDownloadComplete(id: Long) {
                if (downloadId == id) {
                    emitter.onComplete()
                }
            }

            override fun onDownloadError(id: Long, e: DownloadException) {
                if (downloadId == id) {
                    emitter.onError(e)
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The receiver is registered before enqueue, so a download that finishes quickly cannot
        // broadcast before anything is listening.
        context.registerReceiver(receiver, filter)

        downloadId = downloadManager.enqueue(request)
        // RxJava runs the cancellable when the subscription is disposed and after onComplete or
        // onError, so the receiver is unregistered in every terminal case. If Request creation
        // fails, the method returns before registering, so there is nothing to undo.
        emitter.setCancellable { context.unregisterReceiver(receiver) }
    }
}
