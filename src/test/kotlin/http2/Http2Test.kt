/*
 * Tests the Settings defaults, how set values are kept and merged, and that the default push
 * observer accepts pushes while draining their bytes.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** http2.Settings and PushObserver.defaultObserver. */
class Http2Test {

    @Test
    fun settings() {
        val settings = Settings()
        // With nothing set, each getter returns its fallback, and getMaxFrameSize returns the
        // argument it is given.
        assertEquals(listOf(-1, 65535, Int.MAX_VALUE, 16384), with(settings) {
            listOf(headerTableSize, initialWindowSize, maxConcurrentStreams, getMaxFrameSize(16384))
        })
        settings[Settings.HEADER_TABLE_SIZE] = 4096
        // Id 10 is dropped without error. Only the header table size is counted, as the later size
        // of 4 confirms.
        settings[10] = 1
        assertEquals(1, settings.size())
        assertFalse(settings.isSet(Settings.MAX_FRAME_SIZE))

        val other = Settings()
        other[Settings.INITIAL_WINDOW_SIZE] = 1000
        other[Settings.MAX_CONCURRENT_STREAMS] = 8
        other[Settings.MAX_FRAME_SIZE] = 32768
        // merge adds the three values set in other and keeps 4096, giving 1 + 3 = 4 entries.
        settings.merge(other)
        assertEquals(listOf(4, 4096, 1000, 8, 32768), with(settings) {
            listOf(size(), headerTableSize, initialWindowSize, maxConcurrentStreams, getMaxFrameSize(16384))
        })
        assertEquals(1000, settings[Settings.INITIAL_WINDOW_SIZE])
    }

    @Test
    fun defaultObserverAcceptsAndSkipsPushedBytes() {
        val observer = PushObserver.defaultObserver
        val source = Buffer().writeUtf8("pushed-rest")
        assertTrue(observer.onRequestHeaders(2, emptyList()))
        assertTrue(observer.onResponseHeaders(2, emptyList(), false))
        // onData must consume exactly byteCount bytes: 7 removes "pushed-" and leaves "rest".
        assertTrue(observer.onData(2, source, 7, true))
        assertEquals("rest", source.readUtf8())
        // onReset returns nothing. The test only needs it not to throw.
        observer.onReset(2, ErrorCode.CANCEL)
    }
}
