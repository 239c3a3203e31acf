package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * BLE 디바이스 정보를 담는 데이터 클래스
 */
data class BleDevice(
    val device: BluetoothDevice,
    val name: String,
    val rssi: Int,
    val isPTTag: Boolean = false,
    val batteryLevel: Int? = null // 배터리 정보
)
