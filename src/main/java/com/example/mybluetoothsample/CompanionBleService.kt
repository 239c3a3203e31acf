/*
 * Turns Companion Device Manager presence callbacks for associated devices into BLE connection
 * work. When a device appears, its MAC is resolved to a BluetoothDevice, repeat attempts are
 * throttled and skipped if the repository is already connecting or connected,
 * BluetoothForegroundService is started in connecting state, and only then is an autoConnect
 * connection requested. When a device disappears, the link is closed only if no device is
 * connected or the connected MAC matches, and the notification is switched to disconnected. Both
 * callbacks share the companion-object timestamp and last device name.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.companion.AssociationInfo
import android.companion.CompanionDeviceService
import android.content.Intent
import android.net.MacAddress
import android.util.Log
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Service that handles device presence events from CDM
 * Listens for when associated devices appear/disappear and triggers background BLE operations
 */
@AndroidEntryPoint
class CompanionBleService : Hilt_CompanionBleService() {
    
    /**
     * Filled in by Hilt when the service is created. Both callbacks read its current state values
     * before acting.
     */
    @Inject
    lateinit var bleConnectionRepository: BleConnectionRepository
    
    /**
     * This state is per process, not per service instance. A recreated service keeps the
     * timestamp, and a new process starts it at 0, so the first attempt is never throttled.
     */
    companion object {
        private const val TAG = "CompanionBleService"
        
        // Throttle connection attempts to prevent rapid retry
        private const val MIN_CONNECTION_INTERVAL_MS = 10000L // 10 seconds
        private var lastConnectionAttemptTime = 0L
        
        // Name of the last appeared device, used for disconnection notifications
        private var lastDeviceName = "기기"
    }
    
    override fun onDeviceAppeared(associationInfo: AssociationInfo) {
        super.onDeviceAppeared(associationInfo)
        
        // An association may have no MAC, and then nothing can be resolved, so the callback stops
        // here.
        val macAddress = associationInfo.deviceMacAddress?.toString()
        Log.i(TAG, "🎯 CDM Device appeared: $macAddress")
        
        if (macAddress == null) {
            Log.e(TAG, "❌ MAC address is null")
            return
        }
        
        try {
            // Get BluetoothDevice by MAC address
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                Log.e(TAG, "❌ BluetoothAdapter not available")
                return
            }
            
            // getRemoteDevice rejects lowercase hex digits with IllegalArgumentException, while
            // MacAddress prints lowercase, so the string is uppercased first.
            val upperMacAddress = macAddress.uppercase()
            val device: BluetoothDevice = try {
                bluetoothAdapter.getRemoteDevice(upperMacAddress)
            } catch (e: IllegalArgumentException) {
                Log.e(TAG, "❌ Invalid MAC address: $macAddress", e)
                return
            }
            
            // The name can be null when the system has none cached. The original lowercase MAC
            // text is then shown instead.
            val deviceName = device.name ?: macAddress
            Log.i(TAG, "📱 Device: $deviceName ($macAddress)")

            // This is stored before the throttle and state checks, so an appearance that is later
            // ignored still changes the name used for the disconnect notification.
            lastDeviceName = deviceName
            
            // Throttle connection attempts
            val currentTime = System.currentTimeMillis()
            val timeSinceLastAttempt = currentTime - lastConnectionAttemptTime
            
            // Example: with the last attempt recorded at 100000 ms, an appearance at 104500 gives
            // 4500 and is ignored, while one at 110000 gives exactly 10000 and proceeds.
            if (timeSinceLastAttempt < MIN_CONNECTION_INTERVAL_MS) {
                Log.w(TAG, "⏸️ Ignoring duplicate connection attempt (${timeSinceLastAttempt}ms since last attempt)")
                return
            }
            
            // Check if already connected or connecting
            val currentState = bleConnectionRepository.connectionState.value
            // Skipping here leaves the timestamp unchanged, so the next appearance is judged
            // against the previous real attempt.
            if (currentState == BluetoothProfile.STATE_CONNECTED || currentState == BluetoothProfile.STATE_CONNECTING) {
                Log.w(TAG, "⏸️ Already connecting or connected (state=$currentState), ignoring")
                return
            }
            
            // Update timestamp
            lastConnectionAttemptTime = currentTime
            Log.d(TAG, "🕐 Connection attempt timestamp updated")
            
            // Start foreground service with connecting status
            val serviceIntent = Intent(this, BluetoothForegroundService::class.java).apply {
                action = BluetoothForegroundService.ACTION_START
                putExtra(BluetoothForegroundService.EXTRA_DEVICE_NAME, deviceName)
                putExtra(BluetoothForegroundService.EXTRA_STATUS, BluetoothForegroundService.STATUS_CONNECTING)
            }
            
            try {
                // If this throws, for example when the platform refuses a foreground start, no
                // connection is attempted without its notification.
                startForegroundService(serviceIntent)
                Log.i(TAG, "✅ Foreground service started")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to start foreground service", e)
                return
            }
            
            // Initiate background BLE connection (autoConnect=true)
            Log.i(TAG, "🔵 Starting background auto-connection for $deviceName")
            Log.d(TAG, "Device details: MAC=$upperMacAddress, bondState=${device.bondState}")
            
            // The second argument requests autoConnect, so the repository call returns without
            // waiting for the link.
            bleConnectionRepository.connectToDevice(device, true)
            
            Log.i(TAG, "✅ Auto-connection call completed for $deviceName")
            
        } catch (e: Exception) {
            // Any other exception, including one from device lookups or the repository, is logged
            // and swallowed here.
            Log.e(TAG, "❌ Error in onDeviceAppeared", e)
        }
    }
    
    override fun onDeviceDisappeared(associationInfo: AssociationInfo) {
        super.onDeviceDisappeared(associationInfo)
        
        val macAddress: MacAddress? = associationInfo.deviceMacAddress
        Log.i(TAG, "🚫 CDM Device disappeared: ${macAddress?.toString()}")
        
        // Close GATT connection and update notification
        try {
            // Close the active BLE connection
            Log.i(TAG, "🔌 Closing GATT connection due to device disappeared")
            // A link to another associated device that is still in range stays open.
            val connectedMac = bleConnectionRepository.connectedDeviceMac.value
            // Example: if AA:..:01 is connected and AA:..:02 disappears, this returns and 01 stays
            // up. With no connected MAC, or a matching one in any letter case, the code goes on to
            // disconnect. A null disappearing MAC only disconnects when nothing is connected.
            if (connectedMac != null && !connectedMac.equals(macAddress?.toString(), ignoreCase = true)) return
            bleConnectionRepository.disconnect()
            
            // Update notification to show disconnected status
            // Use the name of the device we're disconnecting from
            Log.d(TAG, "Updating notification with device name: $lastDeviceName")
            val serviceIntent = Intent(this, BluetoothForegroundService::class.java).apply {
                action = BluetoothForegroundService.ACTION_UPDATE
                // The name comes from the most recent appearance and is not looked up from this
                // association.
                putExtra(BluetoothForegroundService.EXTRA_DEVICE_NAME, lastDeviceName)
                putExtra(BluetoothForegroundService.EXTRA_STATUS, BluetoothForegroundService.STATUS_DISCONNECTED)
            }
            startService(serviceIntent)
            Log.i(TAG, "✅ Foreground service updated to disconnected status - Device: $lastDeviceName")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Failed to handle device disappeared", e)
        }
    }
    
    /**
     * Lifecycle overrides only log, and injection happens in super.onCreate.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "CompanionBleService created")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "CompanionBleService destroyed")
    }
}
