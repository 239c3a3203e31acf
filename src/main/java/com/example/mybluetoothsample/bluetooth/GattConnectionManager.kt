/*
 * Drives a single GATT link through ConnectionStep and publishes it on three flows:
 * connectionState, connectionStep and connectedDeviceMac. connectToDevice opens the link,
 * gattCallback moves it through discovery and the authentication write, and onAuthenticated marks
 * it COMPLETED. Every error goes through fail, and a link lost after completion goes through
 * onLinkLost. Both call closeGatt, which resets all three flows, then show a toast and update the
 * foreground service's status. bluetoothGatt is the only current link. Each callback and the
 * authentication timeout first check that their gatt is still that object, so events from a closed
 * or replaced attempt do nothing. devices is only read, to pick a display name.
 */
package com.example.mybluetoothsample.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.example.mybluetoothsample.BluetoothForegroundService
import com.example.mybluetoothsample.CompanionDeviceHelper
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import com.example.mybluetoothsample.util.MassTagUuidConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * GATT 연결 담당
 *
 * 연결 -> 서비스 검색 -> 인증(MAC에서 만든 서비스 UUID의 특성에 쓰기) -> 완료.
 * 완료 후 본딩되지 않은 기기는 본딩을 시작하고, CDM에 등록되지 않은 기기는 등록 요청을 보낸다.
 * 포그라운드 서비스 알림이 상태를 따라간다.
 */
class GattConnectionManager(
    private val context: Context,
    private val bluetoothManager: BluetoothManager,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val bondingManager: IBondingManager,
    private val authenticator: GattAuthenticator,
    private val foregroundServiceController: IForegroundServiceController,
    private val companionDeviceHelper: CompanionDeviceHelper,
    private val companionDeviceRepository: CompanionDeviceRepository,
    private val devices: MutableStateFlow<List<BleDevice>>,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope
) : IGattConnectionManager {

    companion object {
        private const val TAG = "GattConnectionManager"
        /**
         * How long authenticate waits for the write callback before failing the connection.
         */
        const val AUTH_TIMEOUT_MS = 10_000L
    }

    private val _connectionState = MutableStateFlow(BluetoothProfile.STATE_DISCONNECTED)
    override val connectionState: StateFlow<Int> = _connectionState.asStateFlow()

    private val _connectedDeviceMac = MutableStateFlow<String?>(null)
    val connectedDeviceMac: StateFlow<String?> = _connectedDeviceMac.asStateFlow()

    private val _connectionStep = MutableStateFlow(ConnectionStep.DISCONNECTED)
    val connectionStep: StateFlow<ConnectionStep> = _connectionStep.asStateFlow()

    /**
     * The link in use. Callbacks from any other (closed) GATT are ignored.
     */
    @Volatile
    private var bluetoothGatt: BluetoothGatt? = null

    /**
     * The association dialog is requested once per device, so a cancelled dialog does not come
     * back on the reconnect that follows it.
     */
    private val cdmRequestedAddresses = mutableSetOf<String>()

    /**
     * No handler is passed to connectGatt, so these callbacks come on a Bluetooth binder thread;
     * they compare against the volatile bluetoothGatt before acting.
     */
    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (gatt !== bluetoothGatt) return
            Log.i(TAG, "onConnectionStateChange status=$status newState=$newState")
            // Order matters. A successful connect is handled first. After that, any event on a
            // COMPLETED link counts as link loss, even a CONNECTED with an error status. Before
            // completion, a disconnect or any error status fails the attempt. E.g. DISCONNECTED
            // while AUTHENTICATING shows "연결 실패 (status …)", while the same event after COMPLETED
            // goes to onLinkLost. A successful CONNECTING or DISCONNECTING before completion
            // matches no branch and is ignored.
            when {
                newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS -> {
                    _connectionState.value = BluetoothProfile.STATE_CONNECTED
                    _connectionStep.value = ConnectionStep.DISCOVERING_SERVICES
                    // A false result means no onServicesDiscovered will arrive, so the attempt
                    // fails at once.
                    if (!discoverServices(gatt)) {
                        fail(gatt.device, "서비스 검색을 시작할 수 없습니다.")
                    }
                }
                _connectionStep.value == ConnectionStep.COMPLETED -> onLinkLost(gatt.device)
                newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS ->
                    fail(gatt.device, "연결 실패 (status $status)")
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (gatt !== bluetoothGatt) return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(gatt.device, "서비스 검색 실패 (status $status)")
                return
            }
            // Services are only read after a successful discovery, because authenticate looks up
            // the service by UUID.
            authenticate(gatt)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Only a write callback during AUTHENTICATING counts; any other write callback is
            // ignored.
            if (gatt !== bluetoothGatt || _connectionStep.value != ConnectionStep.AUTHENTICATING) return
            // The timeout is cancelled before the status is judged, so it cannot also fire for
            // this write.
            authenticator.cancelAuthTimeout()
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onAuthenticated(gatt.device)
            } else {
                fail(gatt.device, "인증 실패 (status $status)")
            }
        }
    }

    /**
     * Starts a GATT connection. isAutoReconnect uses Android's autoConnect, which waits for the
     * device to come in range instead of timing out, for background reconnects.
     */
    @SuppressLint("MissingPermission")
    override fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean) {
        // When either check fails, no flow changes and no service is started; only the toast is
        // shown.
        if (!bluetoothManager.adapter.isEnabled) {
            toast("블루투스가 꺼져 있습니다.")
            return
        }
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            toast("블루투스 연결 권한이 없습니다.")
            return
        }
        // One link at a time.
        if (bluetoothGatt != null) {
            // closeGatt resets all three flows, so collectors briefly see DISCONNECTED before the
            // new attempt sets CONNECTING.
            closeGatt()
        }
        Log.i(TAG, "🔵 Connecting to ${device.address} (autoConnect=$isAutoReconnect)")
        _connectedDeviceMac.value = device.address
        _connectionState.value = BluetoothProfile.STATE_CONNECTING
        _connectionStep.value = ConnectionStep.CONNECTING
        // The foreground service is started before the connect call, so a failure below can report
        // STATUS_FAILED to it.
        foregroundServiceController.startService(deviceName(device), device.address)

        // TRANSPORT_LE asks for an LE link even on dual-mode devices.
        bluetoothGatt = device.connectGatt(context, isAutoReconnect, gattCallback, BluetoothDevice.TRANSPORT_LE)
        if (bluetoothGatt == null) {
            // A null gatt means no callback will ever come; fail resets the flows and marks the
            // service failed.
            fail(device, "연결을 시작할 수 없습니다.")
        }
    }

    /**
     * Drops the link, whatever step it is at, and sets every flow back to disconnected.
     */
    @SuppressLint("MissingPermission")
    override fun closeGatt() {
        // Cancelled first, so a pending timeout cannot fail the next link.
        authenticator.cancelAuthTimeout()
        val gatt = bluetoothGatt
        // The field is cleared before disconnecting, so callbacks triggered by this disconnect
        // fail the identity check instead of calling fail or onLinkLost again.
        bluetoothGatt = null
        if (gatt != null) {
            Log.i(TAG, "🔌 Closing GATT for ${gatt.device.address}")
            try {
                gatt.disconnect()
                gatt.close()
            } catch (e: SecurityException) {
                Log.e(TAG, "Failed to close GATT", e)
            }
        }
        // Reset even when there was no gatt, so calling this twice has no further effect.
        _connectionState.value = BluetoothProfile.STATE_DISCONNECTED
        _connectionStep.value = ConnectionStep.DISCONNECTED
        _connectedDeviceMac.value = null
    }

    /**
     * STATE_CONNECTED is set before discovery, so this is already true during DISCOVERING_SERVICES
     * and AUTHENTICATING, not only when COMPLETED.
     */
    override fun hasActiveConnection(): Boolean =
        bluetoothGatt != null && _connectionState.value == BluetoothProfile.STATE_CONNECTED

    /**
     * Bond progress of the connected device shows in the foreground service's notification.
     */
    fun onBondStateChanged(device: BluetoothDevice, bondState: Int) {
        // Ignores other devices and any bond change before COMPLETED; while disconnected the MAC
        // is null and nothing matches.
        if (!device.address.equals(_connectedDeviceMac.value, ignoreCase = true) ||
            _connectionStep.value != ConnectionStep.COMPLETED
        ) {
            return
        }
        // Every state but BONDING shows as connected; a bond that fails back to BOND_NONE
        // therefore shows STATUS_CONNECTED again.
        val status = if (bondState == BluetoothDevice.BOND_BONDING) {
            BluetoothForegroundService.STATUS_BONDING
        } else {
            BluetoothForegroundService.STATUS_CONNECTED
        }
        foregroundServiceController.updateService(deviceName(device), status, device.address)
    }

    @SuppressLint("MissingPermission")
    private fun discoverServices(gatt: BluetoothGatt): Boolean =
        try {
            // False when the stack refuses to start discovery; a SecurityException is treated the
            // same way.
            gatt.discoverServices()
        } catch (e: SecurityException) {
            false
        }

    /**
     * Writes the device's own MAC address to the first writable characteristic of the service
     * whose UUID MassTagUuidConverter derives from that address. The write's callback completes
     * the step; AUTH_TIMEOUT_MS without it fails the connection.
     */
    private fun authenticate(gatt: BluetoothGatt) {
        val device = gatt.device
        _connectionStep.value = ConnectionStep.AUTHENTICATING
        // The UUID comes from the device's address, so each tag is looked up under its own
        // service.
        val serviceUuid = MassTagUuidConverter.convertMacToServiceUuid(device.address)
        // Picks the first characteristic with either write bit set; e.g. properties READ|WRITE
        // gives a non-zero AND and is chosen, while READ|NOTIFY is skipped.
        val characteristic = gatt.getService(serviceUuid)?.characteristics?.firstOrNull {
            it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
        }
        if (characteristic == null) {
            fail(device, "인증 서비스를 찾을 수 없습니다.")
            return
        }
        Log.i(TAG, "🔐 Authenticating with service $serviceUuid")
        // Armed before the write so that a fast callback finds a timer to cancel. The lambda
        // checks the link and step again, so a timer left over from an older attempt does nothing.
        authenticator.startAuthTimeout(AUTH_TIMEOUT_MS) {
            if (gatt === bluetoothGatt && _connectionStep.value == ConnectionStep.AUTHENTICATING) {
                fail(device, "인증 시간 초과")
            }
        }
        val sent = authenticator.writeCharacteristic(gatt, characteristic, device.address)
        // The write may already have been answered or the link replaced, so the step and link are
        // checked before failing.
        if (!sent && gatt === bluetoothGatt && _connectionStep.value == ConnectionStep.AUTHENTICATING) {
            authenticator.cancelAuthTimeout()
            fail(device, "인증 데이터 전송 실패")
        }
    }

    @SuppressLint("MissingPermission")
    private fun onAuthenticated(device: BluetoothDevice) {
        Log.i(TAG, "✅ Authenticated ${device.address}")
        // COMPLETED is set first, so later disconnects go to onLinkLost and bond changes appear in
        // the notification.
        _connectionStep.value = ConnectionStep.COMPLETED
        toast("✅ 인증 완료")
        foregroundServiceController.updateService(
            deviceName(device), BluetoothForegroundService.STATUS_CONNECTED, device.address
        )
        // Only unbonded devices start bonding; BONDING and BONDED are left alone.
        if (device.bondState == BluetoothDevice.BOND_NONE) {
            bondingManager.bond(device)
        }
        requestCdmAssociation(device)
    }

    private fun requestCdmAssociation(device: BluetoothDevice) {
        // The set's add is checked last, so an address is recorded only when CDM exists and the
        // device is not yet associated. A false from add means the dialog was already requested.
        // The set is never cleared while this manager lives.
        if (!companionDeviceHelper.isAvailable() ||
            companionDeviceHelper.isDeviceAssociated(device.address) ||
            !cdmRequestedAddresses.add(device.address.uppercase())
        ) {
            return
        }
        scope.launch { companionDeviceRepository.emitCdmDialogRequest(device) }
    }

    /**
     * Unlike fail, reports STATUS_DISCONNECTED, because the link had completed authentication.
     */
    private fun onLinkLost(device: BluetoothDevice) {
        Log.w(TAG, "🔌 Link lost: ${device.address}")
        closeGatt()
        toast("연결이 끊어졌습니다.")
        foregroundServiceController.updateService(
            deviceName(device), BluetoothForegroundService.STATUS_DISCONNECTED, device.address
        )
    }

    private fun fail(device: BluetoothDevice, message: String) {
        Log.e(TAG, "❌ $message (${device.address})")
        // The flows are reset before the toast and the status update, so collectors reacting to
        // either already see DISCONNECTED.
        closeGatt()
        toast(message)
        foregroundServiceController.updateService(
            deviceName(device), BluetoothForegroundService.STATUS_FAILED, device.address
        )
    }

    /**
     * The scanned name when the device is in the list, else its own name, else its address.
     */
    @SuppressLint("MissingPermission")
    private fun deviceName(device: BluetoothDevice): String =
        devices.value.firstOrNull { it.device.address == device.address }?.name
            ?: (if (permissionHelper.hasBluetoothConnectPermission()) device.name else null)
            ?: device.address

    private fun toast(message: String) {
        // Launched on scope so callers on the Bluetooth callback thread never wait on emit, even
        // when the flow's buffer is full.
        scope.launch { toastMessage.emit(message) }
    }
}
