@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.belvinor.android.network.cookie

import androidx.annotation.Keep
import okhttp3.internal.http.toHttpDateString
import java.util.Date

@Keep
class IfCookie {

  /**
   * The name of the cookie.
   */
  var name: String? = null

  /**
   * The value of the cookie.
   */
  var value: String? = null

  /**
   * True if this cookie is persistent.
   */
  var persistent: Boolean = false
  /**
   * The time that the cookie expires, as the number of milliseconds since the epoch.
   */
  var expiresAt: Long = 0

  var hostOnly: Boolean = false
  var secure: Boolean = false

  /**
   * Domain name
   */
  var domain: String? = null

  var path: String? = null
  /**
   * True if this cookie is marked httponly.
   */
  var httpOnly: Boolean = false

  fun hasValue() = !value.isNullOrEmpty()

  /**
   * A cookie is unexpired only while expiresAt, in epoch milliseconds, is still later than now.
   */
  val isNotExpired get() = expiresAt > System.currentTimeMillis()

  override fun toString(): String {
    val result = StringBuilder()
    result.append(name)
    result.append('=')
    result.append(value)
    if (persistent) {
      // Long.MIN_VALUE marks a cookie to delete, so it is written as max-age=0 rather than as an
      // expires date.
      if (expiresAt == Long.MIN_VALUE) {
        result.append("; max-age=0") // 指定cookie的最大使用时间，单位秒，0表示直接删除cookie
      } else {
        result.append("; expires=").append(Date(expiresAt).toHttpDateString())
      }
    }
    // Host-only cookies get no domain attribute.
    if (!hostOnly) {
      result.append("; domain=").append(domain)
    }
    result.append("; path=").append(path)
    if (secure) {
      result.append("; secure")
    }
    if (httpOnly) {
      result.append("; httponly")
    }
    return result.toString()
  }
}
