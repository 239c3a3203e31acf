/*
 * Exposes scan results as a StateFlow list, with calls to stop scanning and query state.
 */
package com.example.mybluetoothsample.bluetooth

import kotlinx.coroutines.flow.StateFlow

interface IBluetoothScanner {
    val devices: StateFlow<List<BleDevice>>

    fun stopScan()

    fun isScanning(): Boolean
}
