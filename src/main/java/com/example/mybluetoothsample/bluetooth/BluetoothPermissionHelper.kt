package com.example.mybluetoothsample.bluetooth

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat

/**
 * Bluetooth 권한 확인 담당 (SRP: Single Responsibility)
 * Android 12 이상과 미만 버전의 권한 모델 차이를 캡슐화
 */
class BluetoothPermissionHelper(
    private val context: Context
) : IBluetoothPermissionHelper {
    
    /**
     * On Android 12+ only BLUETOOTH_SCAN is checked. Older versions need fine location for BLE
     * scan results instead.
     */
    override fun hasBluetoothScanPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+: BLUETOOTH_SCAN 권한 확인
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11 이하: Location 권한 확인 (BLE 스캔에 필요)
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    /**
     * Before Android 12 there is no runtime connect permission, so this is always true there.
     */
    override fun hasBluetoothConnectPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Android 11 이하는 자동으로 권한 부여
            true
        }
    }
    
    /**
     * Below Android 12 this reduces to the fine-location check alone.
     */
    override fun hasAllBluetoothPermissions(): Boolean {
        return hasBluetoothScanPermission() && hasBluetoothConnectPermission()
    }
}
