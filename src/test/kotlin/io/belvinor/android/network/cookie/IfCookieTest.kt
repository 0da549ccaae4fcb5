/*
 * Tests how IfCookie prints in Set-Cookie form, and its expiry and value checks.
 */
package io.belvinor.android.network.cookie

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Set-Cookie form of IfCookie, and its value and expiry checks. */
class IfCookieTest {

    private fun cookie(expiresAt: Long) = IfCookie().apply {
        name = "sid"
        value = "abc"
        persistent = true
        this.expiresAt = expiresAt
        domain = "example.com"
        path = "/"
    }

    @Test
    fun setCookieForm() {
        // 1000 ms is one second after the epoch, printed as an HTTP date in GMT.
        assertEquals(
            "sid=abc; expires=Thu, 01 Jan 1970 00:00:01 GMT; domain=example.com; path=/",
            cookie(1000L).toString()
        )
        // A Long.MIN_VALUE expiry prints max-age=0 in place of expires. hostOnly leaves out
        // domain, and the secure and httponly flags come last.
        val deleted = cookie(Long.MIN_VALUE).apply { hostOnly = true; secure = true; httpOnly = true }
        assertEquals("sid=abc; max-age=0; path=/; secure; httponly", deleted.toString())
    }

    @Test
    fun valueAndExpiry() {
        // Expiry is checked against the current time even when persistent is false.
        val session = cookie(System.currentTimeMillis() - 1000).apply { persistent = false }
        assertFalse(session.isNotExpired)
        session.expiresAt = System.currentTimeMillis() + 60_000
        assertTrue(session.isNotExpired)
        // 0 lies in the past, so the cookie counts as expired.
        assertFalse(cookie(0).isNotExpired)
        assertTrue(session.hasValue())
        session.value = ""
        assertFalse(session.hasValue())
    }
}
