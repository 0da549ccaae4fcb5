/*
 * Read-only app id, ROM info and version code; the nested Builder collects them through setters,
 * and build() makes the AppInfo once all three are set.
 */
package app.update.store

class AppInfo(val appId: String, val romInfo: String, val versionCode: Long) {

  /**
   * 封装AppInfo 生成步骤
   */
  class Builder {
    private var appId: String? = null
    private var romInfo: String? = null
    private var versionCode: Long? = null

    fun setAppId(appId: String?) {
      this.appId = appId
    }

    fun setRomInfo(romInfo: String?) {
      this.romInfo = romInfo
    }

    fun setVersionCode(versionCode: Long?) {
      this.versionCode = versionCode
    }

    /**
     * Checked in the order appId, romInfo, versionCode, so the exception names the first one still
     * null; a setter given null unsets its value again.
     */
    fun build(): AppInfo {
      return AppInfo(
        appId ?: throw IllegalArgumentException("Please specific appId"),
        romInfo ?: throw IllegalArgumentException("Please specific romInfo"),
        versionCode ?: throw IllegalArgumentException("Please specific versionCode")
      )
    }
  }
}
