/*
 * Hands a MAC address to the repository for saving and returns the repository's Boolean result to
 * the caller unchanged.
 */
package com.example.mybluetoothsample.domain.usecase.mac

import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import javax.inject.Inject

class SaveMacAddressUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(mac: String): Boolean {
        return macAddressRepository.saveMacAddress(mac)
    }
}
