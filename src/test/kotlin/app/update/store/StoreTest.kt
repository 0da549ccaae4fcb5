/*
 * Checks that UpdatePrefs writes through to storage, by reading back with a fresh instance. Also
 * checks that AppInfo.Builder.build names the first required field still unset.
 */
package app.update.store

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The update settings and AppInfo.Builder. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {

    @Test
    fun updatePrefsPersist() {
        val app = RuntimeEnvironment.getApplication()
        UpdatePrefs(app).apply {
            updateWifiAutoDownload(true)
            updateIgnoreCurrentUpdate(true)
            updateCurrentVersion("2.0")
            setIsBeta(true)
        }
        // A new instance reads every saved value back, so nothing is held only in memory.
        val reloaded = UpdatePrefs(app)
        assertEquals(
            listOf(true, true, "2.0", true),
            listOf(reloaded.wifiAutoDownload, reloaded.ignoreCurrentUpdate, reloaded.currentVersion, reloaded.isBeta)
        )
        // Null clears the stored version, and it reads back as null.
        reloaded.updateCurrentVersion(null)
        assertNull(UpdatePrefs(app).currentVersion)
    }

    @Test
    fun appInfoBuilderNamesFirstMissingField() {
        val builder = AppInfo.Builder()
        val missing = mutableListOf<String?>()
        val fill = listOf({ builder.setAppId("app") }, { builder.setRomInfo("") }, { builder.setVersionCode(7L) })
        for (set in fill) {
            // build is tried before each setter runs and its failure message is kept. An empty
            // romInfo counts as set, since the next message names versionCode.
            missing += runCatching { builder.build() }.exceptionOrNull()?.message
            set()
        }
        assertEquals(
            listOf("Please specific appId", "Please specific romInfo", "Please specific versionCode"),
            missing
        )
        assertEquals(7L, builder.build().versionCode)
    }
}
