/*
 * Reports whether the active network has Wi-Fi transport, returning false when the service,
 * network or capabilities are missing or any exception is thrown.
 */
package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.core.content.ContextCompat

object WifiChecker {

    fun isWifiConnected(context: Context) = try {
        ContextCompat.getSystemService(context, ConnectivityManager::class.java)?.run {
            getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } == true
    } catch (ignore: Exception) {
        false
    }
}
