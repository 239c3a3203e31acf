/*
 * Delegates a disconnect to BleConnectionRepository and returns nothing, so any outcome has to be
 * observed through the repository's flows.
 */
package com.example.mybluetoothsample.domain.usecase.connection

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository

import javax.inject.Inject

/**
 * 中斷設備連線使用例
 */
class DisconnectDeviceUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    operator fun invoke() {
        bleConnectionRepository.disconnect()
    }
}
