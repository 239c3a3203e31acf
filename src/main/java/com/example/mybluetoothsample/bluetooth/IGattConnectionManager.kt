/*
 * Contract for opening and closing a GATT connection to a BluetoothDevice, exposing Int state as a
 * StateFlow and whether a connection is active.
 */
package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothDevice
import kotlinx.coroutines.flow.StateFlow

/**
 * Interface for GATT connection management.
 */
interface IGattConnectionManager {
    val connectionState: StateFlow<Int>
    /**
     * isAutoReconnect defaults to false, so ordinary connects can omit it.
     */
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)
    fun closeGatt()
    fun hasActiveConnection(): Boolean
}
