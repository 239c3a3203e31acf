/*
 * Forwards connection, disconnection, bonding and adapter queries from the domain layer to
 * GattConnectionManager, BondingManager and BluetoothAdapter, adding only log lines. Connection
 * state, connected MAC and connection step come straight from the GATT manager's StateFlows, so
 * collectors see that manager's updates. Separately, it listens for adapter state broadcasts and
 * turns each of four states into a Korean message emitted on the shared toastMessage flow through
 * the injected scope. registerReceivers and unregisterReceivers each handle both this class's
 * receiver and the bonding manager's receiver, so they are meant to be called as a pair.
 */
package com.example.mybluetoothsample.data.repository

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.example.mybluetoothsample.bluetooth.BondingManager
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.bluetooth.GattConnectionManager
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * [BleConnectionRepository] 구현체
 * [GattConnectionManager]를 래핑하여 도메인 레이어에 인터페이스 제공.
 */
@Singleton
class BleConnectionRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gattConnectionManager: GattConnectionManager,
    private val bondingManager: BondingManager,
    private val bluetoothAdapter: BluetoothAdapter,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope,
) : BleConnectionRepository {

    companion object {
        private const val TAG = "BleConnectionRepoImpl"
    }

    /**
     * Hears adapter broadcasts only between registerReceivers and unregisterReceivers. Any other
     * state, including the ERROR default used when EXTRA_STATE is missing, emits nothing.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        // Emitting to a shared flow may suspend, so each message is sent from a
                        // coroutine in the injected scope rather than from onReceive itself.
                        scope.launch { toastMessage.emit("블루투스를 끄는 중...") }
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        scope.launch { toastMessage.emit("블루투스가 꺼졌습니다.") }
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        scope.launch { toastMessage.emit("블루투스를 켜는 중...") }
                    }
                    BluetoothAdapter.STATE_ON -> {
                        scope.launch { toastMessage.emit("블루투스가 켜졌습니다.") }
                    }
                }
            }
        }
    }

    /**
     * These are getters, not stored copies, so each read returns the manager's flow directly.
     */
    override val connectionState: StateFlow<Int> get() = gattConnectionManager.connectionState
    override val connectedDeviceMac: StateFlow<String?> get() = gattConnectionManager.connectedDeviceMac
    override val connectionStep: StateFlow<ConnectionStep> get() = gattConnectionManager.connectionStep

    @SuppressLint("MissingPermission")
    override fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean) {
        Log.d(TAG, "connectToDevice: ${device.address}, isAutoReconnect=$isAutoReconnect")
        gattConnectionManager.connectToDevice(device, isAutoReconnect)
    }

    override fun disconnect() {
        Log.d(TAG, "disconnect()")
        gattConnectionManager.closeGatt()
    }

    override fun isBluetoothEnabled(): Boolean = bluetoothAdapter.isEnabled

    override fun hasBondedDevice(): Boolean = bondingManager.hasBondedDevice()

    override fun unbond() {
        Log.d(TAG, "unbond()")
        bondingManager.unbond()
    }

    override fun registerReceivers() {
        // The filter admits only adapter state changes, matching the action check in onReceive.
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Uses the application context, so the registration is not tied to any single screen and
        // lasts until unregisterReceivers.
        context.registerReceiver(bluetoothStateReceiver, filter)
        Log.d(TAG, "Registered Bluetooth adapter state receiver")

        // BondingManager 리시버도 여기서 등록
        bondingManager.registerBondStateReceiver()
    }

    /**
     * Unregistering a receiver that is not registered throws. Catching that here lets the bonding
     * receiver below still be released.
     */
    override fun unregisterReceivers() {
        try {
            context.unregisterReceiver(bluetoothStateReceiver)
            Log.d(TAG, "Unregistered Bluetooth adapter state receiver")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unregister Bluetooth adapter state receiver", e)
        }

        // BondingManager 리시버도 해제
        bondingManager.unregisterBondStateReceiver()
    }
}
