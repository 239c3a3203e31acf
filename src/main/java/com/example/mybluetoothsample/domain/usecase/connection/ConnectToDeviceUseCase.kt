/*
 * Starts a GATT connection to a given device after halting any running scan.
 */
package com.example.mybluetoothsample.domain.usecase.connection

import android.bluetooth.BluetoothDevice

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.BleScanRepository

import javax.inject.Inject

/**
 * 連線到設備使用例
 */
class ConnectToDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository,
    private val bleScanRepository: BleScanRepository
) {
    /**
     * @param device 目標藍牙設備
     * @param isAutoReconnect 是否為自動重連
     */
    operator fun invoke(device: BluetoothDevice, isAutoReconnect: Boolean = false) {
        // The scan is stopped unconditionally before connecting, even when isAutoReconnect is
        // true.
        bleScanRepository.stopScan()
        bleConnectionRepository.connectToDevice(device, isAutoReconnect)
    }
}
