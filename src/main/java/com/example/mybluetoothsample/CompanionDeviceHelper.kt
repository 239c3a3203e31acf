/*
 * Wraps the system CompanionDeviceManager so the app can list, check, create and remove
 * associations and ask for presence events. Each method picks either the API 33 AssociationInfo
 * calls or the older address-based calls by SDK level. deviceManager is looked up once at
 * construction and is null below API 26, so every method first falls back to an empty list, false,
 * a no-op or a failure callback. Addresses are listed in uppercase and compared ignoring case, so
 * callers may pass either case. associateDevice answers only through Callback; a created
 * association is only logged here, and callers see it afterwards through getAssociatedDevices.
 */
package com.example.mybluetoothsample

import android.app.Activity
import android.bluetooth.le.ScanFilter
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.BluetoothLeDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

/**
 * Companion Device Manager (CDM) wrapper: association with the tag, the list of associated MAC
 * addresses (uppercase) and presence observation.
 */
class CompanionDeviceHelper(
    private val context: Context
) {

    companion object {
        private const val TAG = "CompanionDeviceHelper"
    }

    /**
     * Told how the association request went: the system chooser to launch, or why it failed.
     */
    interface Callback {
        fun onChooserLauncher(chooserLauncher: IntentSender)
        fun onFailure(error: String)
    }

    /**
     * Looked up once; a null here makes every other method a no-op or a plain false.
     */
    private val deviceManager: CompanionDeviceManager? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(CompanionDeviceManager::class.java)
        } else {
            null
        }

    /**
     * CDM needs API 26 and the companion device setup feature.
     */
    fun isAvailable(): Boolean =
        deviceManager != null &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_COMPANION_DEVICE_SETUP)

    /**
     * From API 33, associations whose deviceMacAddress is null are dropped by mapNotNull rather
     * than listed as empty strings. Without CDM the result is an empty list.
     */
    fun getAssociatedDevices(): List<String> {
        val manager = deviceManager ?: return emptyList()
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.myAssociations.mapNotNull { it.deviceMacAddress?.toString()?.uppercase() }
        } else {
            @Suppress("DEPRECATION")
            manager.associations.map { it.uppercase() }
        }
    }

    /**
     * Asks the system again on each call; nothing is cached. Lowercase input still matches the
     * uppercase entries.
     */
    fun isDeviceAssociated(macAddress: String): Boolean =
        getAssociatedDevices().any { it.equals(macAddress, ignoreCase = true) }

    /**
     * From API 33 the address is first turned into an association id; when no association matches,
     * nothing is removed but the success line is still logged. Any exception from the system is
     * caught and logged, so callers never see it.
     */
    fun disassociateDevice(macAddress: String) {
        val manager = deviceManager ?: return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                findAssociation(macAddress)?.let { manager.disassociate(it.id) }
            } else {
                @Suppress("DEPRECATION")
                manager.disassociate(macAddress)
            }
            Log.i(TAG, "Disassociated $macAddress")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to disassociate $macAddress", e)
        }
    }

    fun removeAllAssociatedDevices() {
        // The list is read once before any removal, so removing while iterating is not an issue; a
        // failed removal is logged and the rest still go ahead.
        getAssociatedDevices().forEach { disassociateDevice(it) }
    }

    /**
     * Asks the system to bind CompanionBleService when the device appears or disappears. False
     * below API 33, when CDM is missing, or when the device is not associated.
     */
    fun startObservingDevicePresence(macAddress: String): Boolean {
        val manager = deviceManager ?: return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
        // Any exception from the system is logged and reported as false rather than thrown.
        return try {
            @Suppress("DEPRECATION")
            manager.startObservingDevicePresence(macAddress)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to observe presence of $macAddress", e)
            false
        }
    }

    /**
     * Requests an association with the one BLE device that has [address]. The system answers
     * with a chooser to launch, handed to [callback].
     */
    fun associateDevice(activity: Activity, address: String, callback: Callback) {
        val manager = deviceManager
        // isAvailable checks deviceManager again and also the feature flag; the local copy is kept
        // so manager can be used as non-null below.
        if (manager == null || !isAvailable()) {
            callback.onFailure("CDM not available")
            return
        }
        val request = try {
            // ScanFilter accepts only uppercase addresses, so lowercase input is raised first. A
            // malformed address throws IllegalArgumentException, which becomes onFailure before
            // anything reaches the system.
            val scanFilter = ScanFilter.Builder().setDeviceAddress(address.uppercase()).build()
            AssociationRequest.Builder()
                .addDeviceFilter(BluetoothLeDeviceFilter.Builder().setScanFilter(scanFilter).build())
                .setSingleDevice(true)
                .build()
        } catch (e: IllegalArgumentException) {
            callback.onFailure("Invalid MAC address: $address")
            return
        }
        // Adapts the system callback to this helper's Callback; only the chooser and failures are
        // passed on.
        val systemCallback = object : CompanionDeviceManager.Callback() {
            // From API 33 onAssociationPending hands the chooser on to this method.
            @Deprecated("Deprecated in Java")
            override fun onDeviceFound(chooserLauncher: IntentSender) {
                callback.onChooserLauncher(chooserLauncher)
            }

            override fun onAssociationCreated(associationInfo: AssociationInfo) {
                Log.i(TAG, "Association created: ${associationInfo.deviceMacAddress}")
            }

            override fun onFailure(error: CharSequence?) {
                // A null error from the system is reported as "Unknown error".
                callback.onFailure(error?.toString() ?: "Unknown error")
            }
        }
        // From API 33 the callbacks run on the activity's main executor; the older overload takes
        // a Handler, passed here as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            manager.associate(request, activity.mainExecutor, systemCallback)
        } else {
            @Suppress("DEPRECATION")
            manager.associate(request, systemCallback, null)
        }
    }

    /**
     * Used only on the API 33 path. Returns the first association whose address matches ignoring
     * case, or null when there is none or CDM is missing.
     */
    private fun findAssociation(macAddress: String): AssociationInfo? =
        deviceManager?.myAssociations?.firstOrNull {
            it.deviceMacAddress?.toString().equals(macAddress, ignoreCase = true)
        }
}
