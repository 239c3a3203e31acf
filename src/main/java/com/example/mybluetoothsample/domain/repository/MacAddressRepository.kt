/*
 * Declares storage for a list of MAC strings plus one selected entry, both observable as
 * StateFlows. Saving reports its outcome as a Boolean.
 */
package com.example.mybluetoothsample.domain.repository

import kotlinx.coroutines.flow.StateFlow

/**
 * MAC 地址管理介面
 */
interface MacAddressRepository {
    /**
     * MAC 地址的儲存
     */
    val savedMacAddresses: StateFlow<List<String>>

    fun saveMacAddress(mac: String): Boolean

    fun deleteMacAddress(mac: String)

    /**
     * MAC 地址的選取
     */
    val selectedMacAddress: StateFlow<String?>

    fun setSelectedMacAddress(mac: String)
}
