/*
 * Declares the permission queries that callers check before Bluetooth work, such as
 * GattAuthenticator before writing.
 */
package com.example.mybluetoothsample.bluetooth

/**
 * Interface for Bluetooth permission checking.
 */
interface IBluetoothPermissionHelper {
    fun hasBluetoothScanPermission(): Boolean
    fun hasBluetoothConnectPermission(): Boolean
    fun hasAllBluetoothPermissions(): Boolean
}
