package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * Interface for Bluetooth scanning callbacks.
 */
fun interface OnDeviceFoundListener {
    /**
     * Called when a Bluetooth device is discovered during scanning.
     */
    fun onDeviceFound(device: BluetoothDevice)
}
