/*
 * Starts a BLE scan by passing the given MAC address unchanged to the repository's startScan;
 * nothing is checked or returned here.
 */
package com.example.mybluetoothsample.domain.usecase.scan

import com.example.mybluetoothsample.domain.repository.BleScanRepository
import javax.inject.Inject

class StartBleScanUseCase @Inject constructor(
    private val bleScanRepository: BleScanRepository
) {
    operator fun invoke(macAddress: String) {
        bleScanRepository.startScan(macAddress)
    }
}
