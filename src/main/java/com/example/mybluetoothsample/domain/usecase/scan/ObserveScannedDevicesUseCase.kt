/*
 * Exposes the repository's devices StateFlow directly, so a new collector receives the current
 * scanned device list at once and then every later update.
 */
package com.example.mybluetoothsample.domain.usecase.scan

import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.domain.repository.BleScanRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class ObserveScannedDevicesUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke(): StateFlow<List<BleDevice>> = bleScanRepository.devices
}
