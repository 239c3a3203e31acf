/*
 * Reads CompanionDeviceManager associations behind two gates, API 26 and repository availability,
 * and returns a neutral value when either gate fails.
 */
package com.example.mybluetoothsample.domain.usecase.companion

import android.os.Build

import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository

import javax.inject.Inject

/**
 * 取得已關聯 CDM 設備使用例
 */
class GetAssociatedDevicesUseCase @Inject constructor(
    private val companionDeviceRepository: CompanionDeviceRepository
) {
    operator fun invoke(): List<String> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (companionDeviceRepository.isAvailable()) {
                return companionDeviceRepository.getAssociatedDevices()
            }
        }
        // Below API 26 or with no manager, callers get an empty list, which looks the same as
        // having no associations.
        return emptyList()
    }

    fun isDeviceAssociated(macAddress: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (companionDeviceRepository.isAvailable()) {
                return companionDeviceRepository.isDeviceAssociated(macAddress)
            }
        }
        // Likewise, false here means either not associated or that the check could not run.
        return false
    }
}
