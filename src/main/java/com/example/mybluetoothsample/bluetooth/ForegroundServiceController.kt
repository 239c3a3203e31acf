package com.example.mybluetoothsample.bluetooth

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.example.mybluetoothsample.BluetoothForegroundService

/**
 * Foreground Service 관리 담당 (SRP: Single Responsibility)
 * BluetoothForegroundService의 생명주기를 캡슐화
 */
class ForegroundServiceController(
    private val context: Context
) : IForegroundServiceController {
    
    companion object {
        private const val TAG = "ForegroundServiceCtrl"
    }
    
    /**
     * Foreground Service를 시작합니다.
     * @param deviceName 대표 기기 이름
     * @param macAddress 대표 기기의 MAC 주소
     */
    override fun startService(deviceName: String, macAddress: String?) {
        val serviceIntent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = BluetoothForegroundService.ACTION_START
            putExtra(BluetoothForegroundService.EXTRA_DEVICE_NAME, deviceName)
            // A null MAC leaves the extra absent rather than set to null.
            macAddress?.let { putExtra(BluetoothForegroundService.EXTRA_MAC_ADDRESS, it) }
        }
        // On Android 8+ the service must call startForeground shortly after starting, or the
        // system stops it.
        ContextCompat.startForegroundService(context, serviceIntent)
        Log.d(TAG, "Started foreground service for $deviceName (MAC: $macAddress)")
    }
    
    /**
     * Foreground Service 알림을 업데이트합니다.
     * @param deviceName 기기 이름
     * @param status 업데이트할 상태 문자열
     * @param macAddress 기기의 MAC 주소
     */
    override fun updateService(deviceName: String, status: String, macAddress: String?) {
        val serviceIntent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = BluetoothForegroundService.ACTION_UPDATE
            putExtra(BluetoothForegroundService.EXTRA_DEVICE_NAME, deviceName)
            putExtra(BluetoothForegroundService.EXTRA_STATUS, status)
            macAddress?.let { putExtra(BluetoothForegroundService.EXTRA_MAC_ADDRESS, it) }
        }
        // This sends the intent to the running service. From the background on Android 8+, it
        // throws IllegalStateException if the service is not running.
        context.startService(serviceIntent)
        Log.d(TAG, "Updated foreground service: $deviceName - $status (MAC: $macAddress)")
    }
    
    /**
     * Foreground Service를 중지합니다.
     */
    override fun stopService() {
        val serviceIntent = Intent(context, BluetoothForegroundService::class.java).apply {
            action = BluetoothForegroundService.ACTION_STOP
        }
        // Stop is sent as an action so the service shuts itself down, rather than calling
        // stopService.
        context.startService(serviceIntent)
        Log.d(TAG, "Stopped foreground service")
    }
}
