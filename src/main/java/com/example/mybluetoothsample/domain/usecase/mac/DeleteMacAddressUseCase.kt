/*
 * Passes a MAC address to remove straight to the injected MacAddressRepository, adding no
 * validation or handling of its own.
 */
package com.example.mybluetoothsample.domain.usecase.mac

import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import javax.inject.Inject

class DeleteMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String) {
        macAddressRepository.deleteMacAddress(mac)
    }
}
