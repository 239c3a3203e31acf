/*
 * Contract for starting, updating and stopping a foreground service labelled with device name,
 * status and optional MAC address.
 */
package com.example.mybluetoothsample.bluetooth

/**
 * Interface for foreground service lifecycle management.
 */
interface IForegroundServiceController {
    fun startService(deviceName: String, macAddress: String? = null)
    fun updateService(deviceName: String, status: String, macAddress: String? = null)
    fun stopService()
}
