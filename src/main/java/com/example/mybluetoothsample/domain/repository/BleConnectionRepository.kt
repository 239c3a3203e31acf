/*
 * Declares the GATT connection contract that the use cases call: opening and closing a link,
 * removing a bond, and publishing progress as StateFlows. Connection state is exposed as a raw
 * integer, which ConnectionState.fromGattState can turn into a typed state. Receiver registration
 * comes as a register and unregister pair.
 */
package com.example.mybluetoothsample.domain.repository

import android.bluetooth.BluetoothDevice

import com.example.mybluetoothsample.bluetooth.ConnectionStep

import kotlinx.coroutines.flow.StateFlow

/**
 * BLE 連線管理介面
 *
 * 定義藍牙 GATT 連線的業務接口，包括連線、斷線、配對和狀態監控。
 */
interface BleConnectionRepository {
    // ==================== 連線管理 ====================
    fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean = false)

    fun disconnect()

    // ==================== 配對管理 ====================

    fun unbond()

    fun hasBondedDevice(): Boolean

    // ==================== 狀態監控 ====================

    val connectionState: StateFlow<Int>

    val connectedDeviceMac: StateFlow<String?>

    // ==================== 配對流程進度 ====================

    val connectionStep: StateFlow<ConnectionStep>

    /**
     * 檢查藍牙是否已開啟並可用。
     */
    fun isBluetoothEnabled(): Boolean

    fun registerReceivers()

    fun unregisterReceivers()
}
