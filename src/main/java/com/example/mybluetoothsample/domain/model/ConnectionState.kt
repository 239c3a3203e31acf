/*
 * Models a BLE link's lifecycle as a closed set of states, with Error carrying a message. The
 * companion's mapping from GATT profile integers yields only Connecting, Connected or
 * Disconnected, so the authentication states and Error have to be set by other code.
 */
package com.example.mybluetoothsample.domain.model

import android.bluetooth.BluetoothProfile

/**
 * BLE 連線狀態模型
 *
 * 使用密封類別表示連線生命週期中的所有可能狀態。
 */
sealed class ConnectionState {
    /**
     * 認證中
     */
    object Authenticating : ConnectionState()

    /**
     * 已連線到設備（GATT CONNECTED）
     */
    object Connected : ConnectionState()

    /**
     * 認證完成
     */
    object Authenticated : ConnectionState()

    /**
     * 正在連線中（GATT CONNECTING）
     */
    object Connecting : ConnectionState()

    /**
     * 連線已中斷（GATT DISCONNECTED）
     * 也包含 GATT_DISCONNECTED 以外的狀態
     */
    object Disconnected : ConnectionState()

    /**
     * 連線過程發生錯誤
     */
    data class Error(val message: String) : ConnectionState()

    companion object {

        /**
         * Any other value, such as STATE_DISCONNECTING, maps to Disconnected.
         */
        fun fromGattState(state: Int): ConnectionState {
            return when (state) {
                BluetoothProfile.STATE_CONNECTING -> Connecting
                BluetoothProfile.STATE_CONNECTED -> Connected
                else -> Disconnected
            }
        }
    }
}
