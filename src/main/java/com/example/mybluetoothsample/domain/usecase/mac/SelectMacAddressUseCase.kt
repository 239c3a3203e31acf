/*
 * Marks a MAC address as selected by passing it unchanged to the repository's
 * setSelectedMacAddress, with no checks here.
 */
package com.example.mybluetoothsample.domain.usecase.mac

import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import javax.inject.Inject

class SelectMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String) {
        macAddressRepository.setSelectedMacAddress(mac)
    }
}
