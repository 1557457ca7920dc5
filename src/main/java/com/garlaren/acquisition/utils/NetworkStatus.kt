/*
 * Returns whether ConnectivityManager has an active network that reports itself connected; with no
 * active network, the result is false.
 */
package com.garlaren.acquisition.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkStatus {

    /**
     * True when the device has a connected network.
     */
    fun checkNetworkStatus(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
