/*
 * Update check result whose equality rests on version, download URL and MD5 only.
 */
package io.belvinor.android.update.model

import androidx.annotation.Keep

@Keep
class Upgrade {
  var hasUpdate: Boolean = false
  var forceUpdate: Boolean = false
  var availableVersion: String? = null
  var downloadUrl: String? = null
  var md5: String? = null
  var releaseNotes: String? = null

  /**
   * hasUpdate, forceUpdate and releaseNotes are ignored, so two results that differ only in
   * release notes compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Upgrade

    if (availableVersion != other.availableVersion) return false
    if (downloadUrl != other.downloadUrl) return false
    if (md5 != other.md5) return false

    return true
  }

  /**
   * Hashes the same three fields as equals, with null counting as 0; all three null gives 0.
   */
  override fun hashCode(): Int {
    var result = availableVersion?.hashCode() ?: 0
    result = 31 * result + (downloadUrl?.hashCode() ?: 0)
    result = 31 * result + (md5?.hashCode() ?: 0)
    return result
  }
}
