/*
 * Keeps four update settings in a private SharedPreferences file and mirrors each in a field
 * loaded once at construction. The fields change only through the update and set methods. Each
 * method writes the key with apply() and then the field, so reads see the new value at once while
 * the disk write finishes in the background.
 */
package app.update.store

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences存储
 */
class UpdatePrefs(context: Context) {

  private val prefs: SharedPreferences =
    context.getSharedPreferences("belvinor_android_update", Context.MODE_PRIVATE)
  var wifiAutoDownload: Boolean = prefs.getBoolean("update_spf_key_wifi_auto_download", false)
    private set
  var ignoreCurrentUpdate: Boolean = prefs.getBoolean("update_spf_key_ignore_current_update", false)
    private set
  var currentVersion: String? = prefs.getString("update_spf_key_current_update_version", null)
    private set
  var isBeta: Boolean = prefs.getBoolean("update_spf_key_is_beta", false)
    private set

  fun updateWifiAutoDownload(wifiAutoDownload: Boolean) {
    // Skips the edit when the value is unchanged; the other setters write every time.
    if (wifiAutoDownload != this.wifiAutoDownload) {
      val editor = prefs.edit()
      editor.putBoolean("update_spf_key_wifi_auto_download", wifiAutoDownload)
      editor.apply()
      this.wifiAutoDownload = wifiAutoDownload
    }
  }

  fun setIsBeta(isBeta: Boolean) {
    val editor = prefs.edit()
    editor.putBoolean("update_spf_key_is_beta", isBeta)
    editor.apply()
    this.isBeta = isBeta
  }

  fun updateCurrentVersion(currentVersion: String?) {
    val editor = prefs.edit()
    // Storing null removes the key, so the next UpdatePrefs reads back the null default.
    editor.putString("update_spf_key_current_update_version", currentVersion)
    editor.apply()
    this.currentVersion = currentVersion
  }

  fun updateIgnoreCurrentUpdate(ignoreCurrentUpdate: Boolean) {
    val editor = prefs.edit()
    editor.putBoolean("update_spf_key_ignore_current_update", ignoreCurrentUpdate)
    editor.apply()
    this.ignoreCurrentUpdate = ignoreCurrentUpdate
  }
}
