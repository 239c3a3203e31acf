/*
 * Picks one known device and starts an auto-reconnect to it. After confirming that Bluetooth is on
 * and connect permission is held, it tries the first CompanionDeviceManager association on Android
 * 13 and later. It falls back to the first system-bonded device if that path is skipped, empty or
 * throws. On either path it starts the foreground service with a display name, asks
 * BleConnectionRepository to connect with isAutoReconnect true, and returns the device; null means
 * no connection was requested.
 */
package com.example.mybluetoothsample.domain.usecase.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log

import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper
import com.example.mybluetoothsample.bluetooth.IForegroundServiceController
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository

import javax.inject.Inject

/**
 * 嘗試自動重連使用例
 *
 * 若有 CDM 或已配對設備則自動連線。
 *
 * @return 若成功發起連線回傳 [BluetoothDevice]，否則回傳 null。
 */
class TryAutoConnectUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val foregroundServiceController: IForegroundServiceController
) {
    operator fun invoke(): BluetoothDevice? {
        Log.d(TAG, "=== tryAutoConnect() ===")

        // ====== 防呆: 確認藍牙已開啟、權限已授予 ======
        if (!bluetoothAdapter.isEnabled) {
            Log.w(TAG, "Bluetooth not enabled, cannot auto-reconnect")
            return null
        }
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "BLUETOOTH_CONNECT permission not granted")
            return null
        }

        // ====== 方式 A: CDM 快速連接（Android 13+） ======
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (companionDeviceRepository.isAvailable()) {
                val associatedDevices = companionDeviceRepository.getAssociatedDevices()
                Log.i(TAG, "CDM: Found ${associatedDevices.size} associated device(s)")

                if (associatedDevices.isNotEmpty()) {
                    // 取第一個已關聯設備
                    val targetMac = associatedDevices.first()

                    try {
                        // getRemoteDevice throws IllegalArgumentException for a malformed MAC
                        // string. That error, or any failure in startService or connectToDevice,
                        // is caught below and falls through to the bonded path.
                        val remoteDevice = bluetoothAdapter.getRemoteDevice(targetMac)
                        // Permission was already checked on entry, so this normally takes the name
                        // branch; a null name still falls back to the address.
                        val displayName = if (permissionHelper.hasBluetoothConnectPermission()) {
                            remoteDevice.name ?: remoteDevice.address
                        } else remoteDevice.address

                        Log.i(TAG, "Auto-connecting to CDM associated device: $displayName ($targetMac)")

                        // 啟動前景服務
                        foregroundServiceController.startService(displayName)

                        // 連線交由 BleConnectionRepository 實作
                        bleConnectionRepository.connectToDevice(remoteDevice, isAutoReconnect = true)

                        return remoteDevice
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to connect to CDM device $targetMac", e)
                    }
                }
            }
        }

        // ====== 方式 B: 系統配對設備重連（fallback） ======
        Log.d(TAG, "Checking bonded devices...")
        // bondedDevices is a Set, so "first" follows that set's iteration order rather than any
        // recency or preference.
        val bondedDevices = bluetoothAdapter.bondedDevices
        Log.i(TAG, "Found ${bondedDevices.size} bonded device(s)")

        val targetDevice = bondedDevices.firstOrNull()

        if (targetDevice != null) {
            val displayName = if (permissionHelper.hasBluetoothConnectPermission()) {
                targetDevice.name ?: targetDevice.address
            } else {
                targetDevice.address
            }
            Log.i(TAG, "Auto-connecting to bonded device: $displayName (${targetDevice.address})")

            // 啟動前景服務
            foregroundServiceController.startService(displayName)

            // 直接連接到配對設備
            bleConnectionRepository.connectToDevice(targetDevice, isAutoReconnect = true)
            return targetDevice
        } else {
            Log.d(TAG, "No bonded or CDM device found")
            return null
        }
    }

    companion object {
        private const val TAG = "TryAutoConnectUseCase"
    }
}
