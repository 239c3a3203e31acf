/*
 * Serves the main screen by exposing repository state as read-only flows and forwarding user
 * actions (scan, connect, disconnect, MAC selection, companion-device association) to the injected
 * repositories. The selected MAC drives both scanning and auto-connect: a scan registers a
 * one-shot-style listener that stops the scan and connects once the device is found. Two
 * coroutines started in init keep a private "connected device is CDM-associated" flag in step with
 * connection progress and registration-complete events. That flag is also cleared when all
 * associations are removed, so three code paths write the same state.
 */
package com.example.mybluetoothsample

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.BleScanRepository
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import com.example.mybluetoothsample.util.MassTagUuidConverter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * メイン画面のViewModel
 */
@HiltViewModel
class MainViewModel
    /**
     * The injected toastMessageFlow is never emitted into by this class; the UI only receives it
     * through the read-only toastMessage view.
     */
    @Inject
    constructor(
        private val bleScanRepository: BleScanRepository,
        private val bleConnectionRepository: BleConnectionRepository,
        private val macAddressRepository: MacAddressRepository,
        private val companionDeviceRepository: CompanionDeviceRepository,
        private val bluetoothAdapter: BluetoothAdapter,
        private val toastMessageFlow: MutableSharedFlow<String>,
    ) : ViewModel() {
        // デバイスリスト
        val devices: StateFlow<List<BleDevice>> = bleScanRepository.devices

        // 接続状態
        val connectionState: StateFlow<Int> = bleConnectionRepository.connectionState

        // 接続中のデバイスMACアドレス
        val connectedDeviceMac: StateFlow<String?> = bleConnectionRepository.connectedDeviceMac

        // ペアリングステップ
        val connectionStep: StateFlow<ConnectionStep> = bleConnectionRepository.connectionStep

        // Toastメッセージ
        val toastMessage: SharedFlow<String> = toastMessageFlow.asSharedFlow()

        // MACアドレス管理
        val savedMacAddresses: StateFlow<List<String>> = macAddressRepository.savedMacAddresses
        // Null means nothing is selected; startScan, selectMacAddress and tryAutoConnect all read
        // its current value at call time rather than observing it.
        val selectedMacAddress: StateFlow<String?> = macAddressRepository.selectedMacAddress

        // CDM関連
        val cdmDialogRequest = companionDeviceRepository.cdmDialogRequest
        val cdmRegistrationComplete = companionDeviceRepository.cdmRegistrationComplete

        // 現在接続中のデバイスがCDM登録済みかどうか
        private val _isConnectedDeviceCdmRegistered = MutableStateFlow(false)
        // Starts false and becomes true only through updateCdmRegistrationStatus; it is reset to
        // false on DISCONNECTED and after clearing every association.
        val isConnectedDeviceCdmRegistered: StateFlow<Boolean> = _isConnectedDeviceCdmRegistered.asStateFlow()

        // バックグラウンドサービス停止要求のイベント
        private val _stopBackgroundServiceRequest = MutableSharedFlow<Unit>()
        // Created with no replay and no buffer, so an event emitted while no collector is
        // subscribed is lost rather than delivered later.
        val stopBackgroundServiceRequest: SharedFlow<Unit> = _stopBackgroundServiceRequest.asSharedFlow()

        // Both collectors run in viewModelScope and are cancelled automatically when the view
        // model is cleared.
        init {
            // CDM登録状態の更新
            // 接続ステップの変更を監視する
            viewModelScope.launch {
                // Because connectionStep is a StateFlow, consecutive identical steps are
                // conflated, so COMPLETED triggers one status check per transition, not per
                // emission.
                connectionStep.collect { step ->
                    when (step) {
                        ConnectionStep.COMPLETED -> {
                            // 接続完了時に登録状態を更新
                            updateCdmRegistrationStatus()
                        }
                        ConnectionStep.DISCONNECTED -> {
                            // Cleared directly instead of re-querying, since after a disconnect
                            // connectedDeviceMac may already be null and the query would return
                            // early.
                            _isConnectedDeviceCdmRegistered.value = false
                        }
                        else -> {}
                    }
                }
            }

            // CDM登録完了メッセージを受け取ったら状態を即時更新
            viewModelScope.launch {
                cdmRegistrationComplete.collect {
                    // The MAC carried by the event is ignored; the status is recomputed for
                    // whatever device is currently connected.
                    updateCdmRegistrationStatus()
                }
            }
        }

        /**
         * CDM登録状態を確認して更新
         */
        private fun updateCdmRegistrationStatus() {
            // With no connected device the flag keeps its previous value rather than being forced
            // to false.
            val mac = connectedDeviceMac.value ?: return
            _isConnectedDeviceCdmRegistered.value = isDeviceAssociated(mac)
            Log.i(TAG, "CDM registration status updated: ${_isConnectedDeviceCdmRegistered.value} for $mac")
        }

        /**
         * 選択されたMACアドレスでスキャンを開始
         */
        fun startScan() {
            // The MAC is captured once, so changing the selection during a scan does not redirect
            // the running scan.
            val macAddress = selectedMacAddress.value
            if (macAddress != null) {
                Log.i(TAG, "startScan with MAC: $macAddress")

                // このスキャンセッションでMACアドレスが見つかったら接続するリスナーを設定
                bleScanRepository.setOnDeviceFoundListener { device ->
                    Log.i(TAG, "Device found callback: ${device.address}, connecting...")
                    // Stopping the scan before connecting keeps further scan results from invoking
                    // this listener and starting a second connection.
                    bleScanRepository.stopScan()
                    bleConnectionRepository.connectToDevice(device)
                }

                // The listener is registered before the scan starts so that a result arriving
                // immediately still finds the connect callback in place.
                bleScanRepository.startScan(macAddress)
            } else {
                Log.w(TAG, "No MAC address selected - cannot start scan")
            }
        }

        /**
         * MACアドレスを保存
         */
        fun saveMacAddress(mac: String): Boolean {
            Log.i(TAG, "saveMacAddress: $mac")
            // Returns the repository's result unchanged, so the meaning of false (for example
            // invalid or duplicate input) is decided there.
            return macAddressRepository.saveMacAddress(mac)
        }

        /**
         * MACアドレスを削除
         */
        fun deleteMacAddress(mac: String) {
            Log.i(TAG, "deleteMacAddress: $mac")
            macAddressRepository.deleteMacAddress(mac)
        }

        /**
         * MACアドレスを選択
         * 選択が変更された場合はBLE接続を切断してCDMをクリア
         */
        fun selectMacAddress(mac: String) {
            // The comparison ignores case, so switching from "aa:bb:…" to "AA:BB:…" is not a
            // change; the very first selection (previous null) also skips the teardown.
            val currentMac = selectedMacAddress.value
            Log.i(TAG, "selectMacAddress: $mac (previous: $currentMac)")

            // 選択が変更された場合のみ切断・CDMクリア・バックグラウンドサービス停止
            if (currentMac != null && !currentMac.equals(mac, ignoreCase = true)) {
                Log.i(TAG, "MAC address changed - disconnecting, clearing CDM, stopping background")

                // Order matters: the scan is stopped first so it cannot reconnect to the old
                // device after the disconnect below.
                bleScanRepository.stopScan()
                bleConnectionRepository.disconnect()
                clearAllCdmRegistrations()

                // バックグラウンドサービスの停止をActivityに依頼
                viewModelScope.launch {
                    // Emitted in a coroutine because emit is suspending; with no collector
                    // attached the stop request is simply dropped.
                    _stopBackgroundServiceRequest.emit(Unit)
                }
            }

            // The new MAC is stored in every case, including when it equals the current selection.
            macAddressRepository.setSelectedMacAddress(mac)
        }

        /**
         * すべてのCDM登録を解除
         */
        private fun clearAllCdmRegistrations() {
            // Companion-device calls are gated on API 26 and repository availability; if either
            // fails, nothing is cleared and the flag is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                companionDeviceRepository.isAvailable()
            ) {
                // The association list is read once before the loop, so removing entries does not
                // affect the iteration.
                val associatedMacs = companionDeviceRepository.getAssociatedDevices()
                Log.i(TAG, "Clearing ${associatedMacs.size} CDM registered device(s)")

                for (mac in associatedMacs) {
                    companionDeviceRepository.disassociateDevice(mac)
                    Log.i(TAG, "CDM unregistered: $mac")
                }

                // CDM登録状態も更新
                _isConnectedDeviceCdmRegistered.value = false
            }
        }

        /**
         * MACアドレスの形式が有効かチェック
         */
        fun isValidMacAddress(mac: String): Boolean = MassTagUuidConverter.isValidMacAddress(mac)

        /**
         * MACアドレスを正規化
         */
        fun normalizeMacAddress(mac: String): String = MassTagUuidConverter.normalizeMacAddress(mac)

        /**
         * デバイスに接続
         */
        fun connectToDevice(device: BluetoothDevice) {
            Log.i(TAG, "connectToDevice: ${device.address}")
            // スキャンを停止してから接続
            bleScanRepository.stopScan()
            bleConnectionRepository.connectToDevice(device)
        }

        /**
         * デバイス登録を解除
         */
        fun unbond() {
            Log.i(TAG, "unbond")
            bleConnectionRepository.unbond()
        }

        /**
         * 自動的に接続を試みる
         * ボンディング済みデバイスに対して自動接続をリクエストする
         */
        @SuppressLint("MissingPermission")
        fun tryAutoConnect() {
            Log.i(TAG, "tryAutoConnect")

            // Bond presence is checked through the repository, but the candidate device is then
            // taken from the adapter's own bonded set.
            if (bleConnectionRepository.hasBondedDevice()) {
                // ボンディング済みデバイスのリストを取得
                val bondedDevices = bluetoothAdapter.bondedDevices
                // Only the bond of the selected tag MAC is connected; the phone's other bonded
                // devices are left alone.
                val targetDevice = bondedDevices.firstOrNull {
                    // When no MAC is selected, equals(null, ignoreCase = true) is false for every
                    // device, so no target is found.
                    it.address.equals(selectedMacAddress.value, ignoreCase = true)
                }
                
                // If the selected MAC is not bonded, the call does nothing and reports nothing.
                if (targetDevice != null) {
                    // Only this auto-connect path passes isAutoReconnect = true.
                    bleConnectionRepository.connectToDevice(targetDevice, isAutoReconnect = true)
                }
            }
        }

        /**
         * 登録済みデバイスがあるか
         */
        fun hasBondedDevice(): Boolean = bleConnectionRepository.hasBondedDevice()

        /**
         * Bluetoothが有効かどうか
         */
        fun isBluetoothEnabled(): Boolean = bluetoothAdapter.isEnabled

        /**
         * CDM登録デバイスのMACアドレス一覧を取得
         */
        fun getAssociatedDevices(): List<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                companionDeviceRepository.isAvailable()
            ) {
                // Below API 26 or when the repository is unavailable, callers get an empty list
                // rather than an error.
                companionDeviceRepository.getAssociatedDevices()
            } else {
                emptyList()
            }

        /**
         * 指定デバイスがCDM登録済みかどうか
         */
        fun isDeviceAssociated(macAddress: String): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                companionDeviceRepository.isAvailable()
            ) {
                // Returns false under the same unsupported conditions, which makes
                // updateCdmRegistrationStatus report "not registered" on older devices.
                companionDeviceRepository.isDeviceAssociated(macAddress)
            } else {
                false
            }

        /**
         * デバイスのAssociationを解除
         */
        fun disassociateDevice(macAddress: String) {
            Log.i(TAG, "disassociateDevice: $macAddress")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                companionDeviceRepository.isAvailable()
            ) {
                // Silently a no-op when companion-device support is unavailable; only the log line
                // records the request.
                companionDeviceRepository.disassociateDevice(macAddress)
            }
        }

        /**
         * CDM登録済みデバイスに接続
         */
        fun connectToCdmDevice(macAddress: String) {
            Log.i(TAG, "connectToCdmDevice: $macAddress")
            try {
                if (bluetoothAdapter.isEnabled) {
                    // 直接MACアドレスで接続
                    val remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress.uppercase())
                    bleScanRepository.stopScan()
                    bleConnectionRepository.connectToDevice(remoteDevice, isAutoReconnect = false)
                } else {
                    Log.e(TAG, "Bluetooth adapter not enabled")
                }
            } catch (e: Exception) {
                // Any failure, including a malformed address, is only logged; the caller and the
                // UI receive no signal.
                Log.e(TAG, "Failed to connect to CDM device", e)
            }
        }

        /**
         * CDM接続を切断
         */
        fun disconnectCdmDevice() {
            Log.i(TAG, "disconnectCdmDevice")
            bleConnectionRepository.disconnect()
        }

        /**
         * 接続処理を停止
         */
        fun stopConnect() {
            Log.i(TAG, "stopConnect")
            // Same stop-then-disconnect order as selectMacAddress, but associations and the
            // background-service request are left untouched.
            bleScanRepository.stopScan()
            bleConnectionRepository.disconnect()
        }

        /**
         * CDM登録完了をリアルタイムに通知
         */
        fun notifyCdmRegistrationComplete(macAddress: String) {
            Log.i(TAG, "notifyCdmRegistrationComplete: $macAddress")
            // Run in viewModelScope so the repository call may suspend; the emission is abandoned
            // if the view model is cleared first.
            viewModelScope.launch {
                companionDeviceRepository.emitCdmRegistrationComplete(macAddress)
            }
        }

        override fun onCleared() {
            super.onCleared()
            // Only logs; scan and connection are not stopped here, and the init collectors end
            // through viewModelScope cancellation.
            Log.d(TAG, "onCleared called - ViewModel destroyed")
        }

        companion object {
            private const val TAG = "MainViewModel"
        }
    }
