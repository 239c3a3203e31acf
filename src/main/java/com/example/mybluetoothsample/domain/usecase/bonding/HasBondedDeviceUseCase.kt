/*
 * Passes the bonded-device check straight through to BleConnectionRepository, so its answer rests
 * entirely on that implementation.
 */
package com.example.mybluetoothsample.domain.usecase.bonding

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository

import javax.inject.Inject

/**
 * 檢查已配對設備使用例
 */
class HasBondedDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke(): Boolean {
        return bleConnectionRepository.hasBondedDevice()
    }
}
