/*
 * Removes a CompanionDeviceManager association for one MAC address when the platform allows it.
 */
package com.example.mybluetoothsample.domain.usecase.companion

import android.os.Build

import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository

import javax.inject.Inject

/**
 * 取消 CDM 關聯使用例
 */
class DisassociateCompanionDeviceUseCase @Inject constructor(
    private val companionDeviceRepository: CompanionDeviceRepository
) {
    operator fun invoke(macAddress: String) {
        // CompanionDeviceManager exists only from API 26, so older devices skip the call. An
        // unavailable manager is skipped too, and neither case reports an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (companionDeviceRepository.isAvailable()) {
                companionDeviceRepository.disassociateDevice(macAddress)
            }
        }
    }
}
