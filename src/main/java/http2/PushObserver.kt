/*
 * Declares the callbacks through which server-pushed HTTP/2 streams are reported: request headers,
 * response headers, data chunks marked with a last flag, and resets carrying an ErrorCode. Each
 * Boolean result goes back to the caller. The shared defaultObserver returns true from every
 * callback and keeps none of the pushed content, so it works as a no-op observer.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/**
 * 处理服务器推送的 HTTP/2 stream 的回调。
 */
interface PushObserver {
    /**
     * 收到推送 stream 的请求头时调用。
     *
     * @param streamId       推送 stream 的 ID
     * @param requestHeaders HTTP 请求头
     */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean
    /**
     * 收到推送 stream 的响应头时调用。
     *
     * @param streamId        推送 stream 的 ID
     * @param responseHeaders HTTP 响应头
     */
    fun onResponseHeaders(
        streamId: Int,
        responseHeaders: List<Header>,
        last: Boolean
    ): Boolean
    /**
     * 收到推送 stream 的数据时调用。
     *
     * @param streamId  推送 stream 的 ID
     * @param source    当前 stream 的数据源
     * @param byteCount 本次到达的数据字节数
     */
    fun onData(
        streamId: Int,
        source: BufferedSource,
        byteCount: Int,
        last: Boolean
    ): Boolean
    /**
     * 推送 stream 被重置时调用。
     */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        /** 默认实现：跳过收到的数据，所有回调都返回 `true` */
        @JvmField
        val defaultObserver = object : PushObserver {
            override fun onRequestHeaders(
                streamId: Int, requestHeaders: List<Header>
            ): Boolean {
                return true
            }

            override fun onResponseHeaders(
                streamId: Int, responseHeaders: List<Header>, last: Boolean
            ): Boolean {
                return true
            }

            override fun onData(
                streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean
            ): Boolean {
                // Consumes exactly byteCount bytes from the source without keeping them, which
                // leaves the source positioned just after this chunk.
                source.skip(byteCount.toLong())
                return true
            }

            // Nothing is kept per stream here, so a reset needs no cleanup.
            override fun onReset(streamId: Int, errorCode: ErrorCode) {
            }
        }
    }
}
