/*
 * Stops BLE scanning by delegating to the repository's stopScan, passing no arguments and
 * returning nothing.
 */
package com.example.mybluetoothsample.domain.usecase.scan

import com.example.mybluetoothsample.domain.repository.BleScanRepository
import javax.inject.Inject

class StopBleScanUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke() {
        bleScanRepository.stopScan()
    }
}
