/*
 * Wraps CompanionDeviceManager associations, keyed by MAC address string. It relays two events
 * through SharedFlows: a request to show the association dialog for a device, and notice that a
 * MAC finished registering. The suspend emit methods are the producers for those flows.
 */
package com.example.mybluetoothsample.domain.repository

import android.bluetooth.BluetoothDevice

import kotlinx.coroutines.flow.SharedFlow

/**
 * CompanionDeviceManager 管理介面
 *
 * 定義 CompanionDeviceManager (CDM) 功能的業務接口。
 */
interface CompanionDeviceRepository {
    fun isAvailable(): Boolean

    fun getAssociatedDevices(): List<String>

    fun disassociateDevice(macAddress: String)

    val cdmDialogRequest: SharedFlow<BluetoothDevice>

    val cdmRegistrationComplete: SharedFlow<String>

    suspend fun emitCdmDialogRequest(device: BluetoothDevice)

    suspend fun emitCdmRegistrationComplete(macAddress: String)

    fun isDeviceAssociated(macAddress: String): Boolean

    fun tryAutoConnectWithCdm(): BluetoothDevice?
}
