/*
 * Declares BLE scanning for one target MAC address. Found devices are exposed as a StateFlow list,
 * alongside an optional per-BluetoothDevice callback that accepts null.
 */
package com.example.mybluetoothsample.domain.repository

import android.bluetooth.BluetoothDevice

import com.example.mybluetoothsample.bluetooth.BleDevice

import kotlinx.coroutines.flow.StateFlow

/**
 * BLE 掃描管理介面
 */
interface BleScanRepository {
    val devices: StateFlow<List<BleDevice>>

    fun setOnDeviceFoundListener(listener: ((BluetoothDevice) -> Unit)?)

    fun startScan(macAddress: String)

    fun stopScan()

    fun isScanning(): Boolean
}
