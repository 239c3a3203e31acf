/*
 * Bluetooth facade exposing an observable device list, Int connection state and toast messages,
 * with receiver, connection, scan, bonding and auto-connect controls.
 */
package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface IBluetoothService {
    val devices: StateFlow<List<BleDevice>>
    val connectionState: StateFlow<Int>
    /**
     * Unlike the two StateFlows, a SharedFlow need not hold a current value.
     */
    val toastMessage: SharedFlow<String>

    fun isBluetoothEnabled(): Boolean
    fun registerReceivers()
    fun unregisterReceivers()
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)
    fun stopScan()
    fun closeGatt()
    fun tryAutoConnect()
    fun hasBondedDevice(): Boolean
    fun unbond()
}
