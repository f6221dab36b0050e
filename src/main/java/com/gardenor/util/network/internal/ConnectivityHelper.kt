/*
 * Keeps one process-wide record of the current network and tells listeners when it changes. get
 * builds a single instance on its first call and picks a subclass by API level. That subclass
 * seeds the state in its constructor, then pushes updates through setNetworkInfo from system
 * callbacks. setNetworkInfo writes the networkInfo StateFlow and notifies two listener lists: one
 * for any change, one only when the connected flag flips. Subclasses supply getNetworkType, which
 * the shared helpers here turn into a network class.
 */
package com.gardenor.util.network.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.telephony.TelephonyManager.PHONE_TYPE_GSM
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.gardenor.util.network.NetworkInfo
import com.gardenor.util.network.OnConnectedStatusChangedListener
import com.gardenor.util.network.OnNetworkInfoChangedListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal sealed class ConnectivityHelper protected constructor(context: Context) {
    protected val appContext: Context = context.applicationContext

    protected val connectivityManager: ConnectivityManager? =
        ContextCompat.getSystemService(appContext, ConnectivityManager::class.java)
    protected val telephonyManager: TelephonyManager? =
        ContextCompat.getSystemService(appContext, TelephonyManager::class.java)

    /**
     * Listeners hear only changes made after they are added. The first value is set while the
     * instance is being built, before get returns, so read networkInfo for the current state.
     */
    private val infoListeners = ArrayList<OnNetworkInfoChangedListener>()
    private val statusListeners = ArrayList<OnConnectedStatusChangedListener>()

    private val _networkInfo = MutableStateFlow(NetworkInfo.NO_NETWORK)
    val networkInfo: StateFlow<NetworkInfo>
        get() = _networkInfo

    private val hasPhoneStatePermission: Boolean
        get() = ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    protected abstract fun getNetworkType(): Int?

    fun addOnConnectedStatusChangedListener(listener: OnConnectedStatusChangedListener) {
        statusListeners.add(listener)
    }

    fun addOnNetworkInfoChangedListener(listener: OnNetworkInfoChangedListener) {
        infoListeners.add(listener)
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted, when the subclass gives no type, or when
     * the type is not one listed in toNetworkClass.
     */
    @SuppressLint("MissingPermission")
    protected fun getNetworkClass() = if (hasPhoneStatePermission) getNetworkType()?.toNetworkClass() else null

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    protected fun getOperatorName(): String? {
        // With no TelephonyManager, the null phoneType never equals PHONE_TYPE_GSM, so this gives
        // null; non-GSM phones also give null.
        val tm = telephonyManager
        return if (tm?.phoneType == PHONE_TYPE_GSM) tm.networkOperatorName else null
    }

    fun removeOnConnectedStatusChangedListener(listener: OnConnectedStatusChangedListener) {
        statusListeners.remove(listener)
    }

    fun removeOnNetworkInfoChangedListener(listener: OnNetworkInfoChangedListener) {
        infoListeners.remove(listener)
    }

    fun setNetworkInfo(networkInfo: NetworkInfo) {
        // The value is written before any listener is notified, so listeners that read networkInfo
        // see the new state.
        val old = _networkInfo.value
        _networkInfo.value = networkInfo
        // The two checks are separate. A change of type while connected stays true fires only the
        // info listeners, while a change of connected alone fires both lists.
        if (old != networkInfo) {
            infoListeners.forEach { it.onNetworkInfoChanged(networkInfo) }
        }
        if (old.connected != networkInfo.connected) {
            statusListeners.forEach { it.onConnectedStatusChanged(networkInfo.connected) }
        }
    }

    /**
     * LTE gives "4G"; any type not listed here, including unknown, gives null.
     */
    private fun Int.toNetworkClass(): String? {
        return when (this) {
            NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> "2G"
            NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA,
            NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP -> "3G"
            NETWORK_TYPE_LTE -> "4G"
            else -> null
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: ConnectivityHelper? = null

        @JvmStatic
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        fun get(context: Context): ConnectivityHelper {
            // Double-checked locking: the volatile read skips the lock once an instance exists.
            // The second check inside the lock stops two threads from each building one, and only
            // the first caller's context is used.
            return INSTANCE ?: synchronized(ConnectivityHelper::class.java) {
                INSTANCE ?: createImplementation(context).also { INSTANCE = it }
            }
        }

        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        private fun createImplementation(context: Context): ConnectivityHelper {
            // Checked newest first, so API 31 and up gets ConnectivityHelper31, 24 to 30 gets
            // ConnectivityHelper24, and older levels get the broadcast-based legacy helper.
            return when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> ConnectivityHelper31(context)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> ConnectivityHelper24(context)
                else -> ConnectivityHelperLegacy(context)
            }
        }
    }
}
