/*
 * Answers CDM questions by forwarding them to the injected CompanionDeviceHelper, and turns the
 * first associated MAC address into a BluetoothDevice for auto-connect. It also relays two kinds
 * of events through hot flows. Producers call the suspend emit methods with a device that needs
 * the CDM dialog, or with a MAC whose registration has finished. Collectors of cdmDialogRequest or
 * cdmRegistrationComplete receive those values. Because the repository is a singleton, every
 * producer and collector in the app shares the same two streams.
 */
package com.example.mybluetoothsample.data.repository

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.util.Log
import com.example.mybluetoothsample.CompanionDeviceHelper
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * CompanionDeviceRepository実装クラス
 * 
 * Companion Device Manager（CDM）の状態管理とBluetoothDeviceの提供を行う。
 * CDMの操作はCompanionDeviceHelperに委譲する。
 */
@Singleton
class CompanionDeviceRepositoryImpl @Inject constructor(
    private val companionDeviceHelper: CompanionDeviceHelper,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper
) : CompanionDeviceRepository {
    
    companion object {
        private const val TAG = "CompanionDeviceRepoImpl"
    }

    /**
     * This flow has no replay and no extra buffer, so emit suspends until every current collector
     * has taken the value. A value emitted while nobody is collecting is lost, not queued for a
     * later subscriber.
     */
    private val _cdmDialogRequest = MutableSharedFlow<BluetoothDevice>()
    override val cdmDialogRequest: SharedFlow<BluetoothDevice> = _cdmDialogRequest.asSharedFlow()

    /**
     * Follows the same delivery rules as the dialog stream; the payload is the MAC string passed
     * to emitCdmRegistrationComplete.
     */
    private val _cdmRegistrationComplete = MutableSharedFlow<String>()
    override val cdmRegistrationComplete: SharedFlow<String> = _cdmRegistrationComplete.asSharedFlow()

    /**
     * CDMが利用可能かチェック
     * 
     * 委譲: CompanionDeviceHelperに委譲
     */
    override fun isAvailable(): Boolean {
        return companionDeviceHelper.isAvailable()
    }

    /**
     * 関連付けされているデバイスのMACアドレス一覧を取得
     * 
     * 委譲: CompanionDeviceHelperに委譲
     */
    override fun getAssociatedDevices(): List<String> {
        return companionDeviceHelper.getAssociatedDevices()
    }

    /**
     * デバイスがCDMで関連付けられているかチェック
     * 
     * 委譲: CompanionDeviceHelperに委譲
     */
    override fun isDeviceAssociated(macAddress: String): Boolean {
        return companionDeviceHelper.isDeviceAssociated(macAddress)
    }

    /**
     * デバイスとの関連付けを削除
     * 
     * 委譲: CompanionDeviceHelperに委譲
     */
    override fun disassociateDevice(macAddress: String) {
        companionDeviceHelper.disassociateDevice(macAddress)
    }

    /**
     * バックグラウンド自動接続を試みるためのBluetoothDeviceを提供
     *
     * 関連付けされたデバイスが存在する場合、そのデバイスを返す。
     * 最初の1台を対象とする。
     *
     * Android 13 (API 33) 以上でのみ動作。それ以前はnullを返す。
     */
    override fun tryAutoConnectWithCdm(): BluetoothDevice? {
        // API 33未満は自動接続サポートなし
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return null
        }

        if (!isAvailable()) {
            return null
        }

        // 関連付け済みデバイスのMACアドレス一覧を取得
        val associatedDevices = getAssociatedDevices()
        Log.i(TAG, "CDM: Found ${associatedDevices.size} associated device(s)")

        if (associatedDevices.isEmpty()) {
            return null
        }

        // 最初のデバイスのMACアドレスを取得
        val macAddress = associatedDevices.first()

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address. The catch turns that, or any other exception, into a logged null,
        // which callers cannot tell apart from having no association.
        return try {
            bluetoothAdapter.getRemoteDevice(macAddress)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get remote device for $macAddress", e)
            null
        }
    }



    override suspend fun emitCdmDialogRequest(device: BluetoothDevice) {
        Log.i(TAG, "Emitting CDM dialog request for device: ${device.address}")
        _cdmDialogRequest.emit(device)
    }

    override suspend fun emitCdmRegistrationComplete(macAddress: String) {
        Log.i(TAG, "Emitting CDM registration complete for: $macAddress")
        _cdmRegistrationComplete.emit(macAddress)
    }
}
