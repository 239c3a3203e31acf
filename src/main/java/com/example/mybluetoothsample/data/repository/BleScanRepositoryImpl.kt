/*
 * Forwards scanning calls from the domain layer to BleScanner without adding logic, and devices
 * reads the scanner's StateFlow on each access. The only conversion is in
 * setOnDeviceFoundListener, which adapts a plain Kotlin lambda to the scanner's
 * OnDeviceFoundListener type.
 */
package com.example.mybluetoothsample.data.repository

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.BleScanner
import com.example.mybluetoothsample.bluetooth.OnDeviceFoundListener
import com.example.mybluetoothsample.domain.repository.BleScanRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.StateFlow

/**
 * [BleScanRepository] 구현체
 * [BleScanner]를 래핑하여 도메인 레이어에 인터페이스 제공.
 */
@Singleton
class BleScanRepositoryImpl @Inject constructor(
    private val bleScanner: BleScanner,
) : BleScanRepository {

    override val devices: StateFlow<List<BleDevice>> get() = bleScanner.devices
    override fun isScanning(): Boolean = bleScanner.isScanning()

    @SuppressLint("MissingPermission")
    override fun startScan(macAddress: String) {
        bleScanner.startScan(macAddress)
    }

    override fun stopScan() {
        bleScanner.stopScan()
    }

    override fun setOnDeviceFoundListener(listener: ((BluetoothDevice) -> Unit)?) {
        // A null listener is passed on as null. A non-null lambda is wrapped as
        // OnDeviceFoundListener(it) before it reaches the scanner.
        bleScanner.setOnDeviceFoundListener(listener?.let { OnDeviceFoundListener(it) })
    }
}
