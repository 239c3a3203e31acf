/*
 * Forwards an unbond request to BleConnectionRepository unchanged, with no version or availability
 * checks of its own.
 */
package com.example.mybluetoothsample.domain.usecase.bonding

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository

import javax.inject.Inject

/**
 * 取消配對使用例
 */
class UnbondDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke() {
        bleConnectionRepository.unbond()
    }
}
