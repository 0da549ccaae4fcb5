/*
 * Robolectric tests of device detection: the brand flags read from the shadowed Build brand, and
 * Wi-Fi detection from the transports of the active network.
 */
package app.device

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities

/** DeviceBrand and WifiChecker. */
@RunWith(RobolectricTestRunner::class)
class DeviceTest {

    @Test
    fun brandFlagsIgnoreCase() {
        // HONOR in capitals must still set the Huawei-or-Honor flag and clear every other flag.
        ShadowBuild.setBrand("HONOR")
        assertEquals(
            listOf(true, false, false, false, false, false),
            with(DeviceBrand) { listOf(isHuaweiOrHonor, isXiaomi, isOppo, isOnePlus, isVivo, isMeizu) }
        )
    }

    @Test
    fun wifiOnlyOnWifiTransport() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Each transport is put on the active network in turn before isWifiConnected runs, so the
        // results follow the list order: Wi-Fi true, cellular false.
        val results = listOf(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR).map {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(it)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            WifiChecker.isWifiConnected(app)
        }
        assertEquals(listOf(true, false), results)
    }
}
