/*
 * Exposes the repository's connection-state and connected-MAC StateFlows without mapping. Callers
 * therefore receive the raw integer and convert it themselves, for example with
 * ConnectionState.fromGattState.
 */
package com.example.mybluetoothsample.domain.usecase.connection

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/**
 * 觀察藍牙連線狀態使用例
 */
class ObserveConnectionStateUseCase @Inject constructor(
    private val bleConnectionRepository: BleConnectionRepository
) {
    // 回傳 StateFlow，供觀察使用
    operator fun invoke(): StateFlow<Int> {
        return bleConnectionRepository.connectionState
    }

    fun connectedDeviceMac(): StateFlow<String?> {
        return bleConnectionRepository.connectedDeviceMac
    }
}
