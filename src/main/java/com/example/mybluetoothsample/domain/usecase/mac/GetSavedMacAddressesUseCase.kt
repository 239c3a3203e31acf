/*
 * Exposes the repository's saved MAC address list and its current selection as read-only
 * StateFlows: invoking returns the list, and selectedMacAddress returns the selection.
 */
package com.example.mybluetoothsample.domain.usecase.mac

import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

class GetSavedMacAddressesUseCase @Inject constructor(
    private val macAddressRepository: MacAddressRepository
) {
    operator fun invoke(): StateFlow<List<String>> = macAddressRepository.savedMacAddresses

    fun selectedMacAddress(): StateFlow<String?> = macAddressRepository.selectedMacAddress
}
