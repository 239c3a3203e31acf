/*
 * Contract for bonding a device, checking and removing a bond, and registering and unregistering
 * the bond-state receiver as a pair.
 */
package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * Interface for Bluetooth bonding management.
 */
interface IBondingManager {
    fun bond(device: BluetoothDevice): Boolean
    fun hasBondedDevice(): Boolean
    fun unbond()
    fun registerBondStateReceiver()
    fun unregisterBondStateReceiver()
}
