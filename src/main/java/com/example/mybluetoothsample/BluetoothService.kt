/*
 * Builds one set of Bluetooth helpers that all share a main-thread coroutine scope, one toast flow
 * and one device list, then forwards scan, connect, unbond and GATT-close calls to them. When the
 * scanner reports a device, connectToDevice runs: it stops the scan and hands the device to
 * GattConnectionManager. BondingManager reports bond-state changes to GattConnectionManager
 * through a callback. tryAutoConnect picks a target in a fixed order: first the CDM-associated
 * address on Android 13+, then the first bonded device, and otherwise it shows a toast.
 * registerReceivers must run before adapter-state toasts appear and before BondingManager's bond
 * receiver is registered, and unregisterReceivers undoes both.
 */
package com.example.mybluetoothsample

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.BleScanner
import com.example.mybluetoothsample.bluetooth.BluetoothPermissionHelper
import com.example.mybluetoothsample.bluetooth.BondingManager
import com.example.mybluetoothsample.bluetooth.ForegroundServiceController
import com.example.mybluetoothsample.bluetooth.GattAuthenticator
import com.example.mybluetoothsample.bluetooth.GattConnectionManager
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper
import com.example.mybluetoothsample.bluetooth.IBluetoothService
import com.example.mybluetoothsample.bluetooth.IForegroundServiceController
import com.example.mybluetoothsample.data.repository.CompanionDeviceRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Central orchestrator for all Bluetooth operations and lifecycle management.
 * Combines scanning (BleScanner) and connection/bonding (GattConnectionManager) logic.
 * Provides toast message stream for user-facing notifications.
 */
class BluetoothService(
    private val context: Context,
) : IBluetoothService {

    companion object {
        private const val TAG = "BluetoothService"
    }

    private val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
    /**
     * Runs on the main dispatcher and is passed to the authenticator, the connection manager and
     * the scanner, so their launched work and the toast emits here share one scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main)

    /**
     * With no replay, a message sent while nobody collects is dropped; the buffer lets the
     * receivers' tryEmit hand a message to collectors without suspending.
     */
    private val _toastMessage = MutableSharedFlow<String>(extraBufferCapacity = 16)
    override val toastMessage: SharedFlow<String> = _toastMessage.asSharedFlow()

    private val _devices = MutableStateFlow<List<BleDevice>>(emptyList())

    private val companionDeviceHelper = CompanionDeviceHelper(context)
    private val permissionHelper: IBluetoothPermissionHelper = BluetoothPermissionHelper(context)
    private val companionDeviceRepository = CompanionDeviceRepositoryImpl(
        companionDeviceHelper, bluetoothAdapter, permissionHelper
    )
    private val foregroundServiceController: IForegroundServiceController = ForegroundServiceController(context)
    private val authenticator = GattAuthenticator(permissionHelper, serviceScope)
    /**
     * The callback reads gattConnectionManager when it is invoked, not when it is created, because
     * that property is declared further down. A bond change reported during construction, before
     * that property is assigned, would find it unset. The previousState argument is received but
     * not passed on.
     */
    private val bondingManager = BondingManager(
        context = context,
        bluetoothAdapter = bluetoothAdapter,
        permissionHelper = permissionHelper,
        toastMessage = _toastMessage,
        onBondStateChanged = { device, bondState, previousState ->
            gattConnectionManager.onBondStateChanged(device, bondState)
        }
    )
    /**
     * Receives the writable _devices flow and the shared _toastMessage flow, so messages from
     * connection handling reach the same toastMessage collectors as the scanner and receiver
     * messages.
     */
    private val gattConnectionManager: GattConnectionManager = GattConnectionManager(
        context = context,
        bluetoothManager = bluetoothManager,
        permissionHelper = permissionHelper,
        bondingManager = bondingManager,
        authenticator = authenticator,
        foregroundServiceController = foregroundServiceController,
        companionDeviceHelper = companionDeviceHelper,
        companionDeviceRepository = companionDeviceRepository,
        devices = _devices,
        toastMessage = _toastMessage,
        scope = serviceScope
    )

    /**
     * The listener is attached inside also, so it is in place before any scan can start. Every
     * device the scanner reports is connected with isAutoReconnect set to false.
     */
    private val bleScanner: BleScanner = BleScanner(
        context = context,
        bluetoothAdapter = bluetoothAdapter,
        permissionHelper = permissionHelper,
        toastMessage = _toastMessage,
        scope = serviceScope
    ).also { scanner ->
        scanner.setOnDeviceFoundListener { device ->
            Log.i(TAG, "🔗 Device found callback - auto-connecting to ${device.address}")
            connectToDevice(device, false)
        }
    }

    /**
     * Only ACTION_STATE_CHANGED is handled. If EXTRA_STATE is missing, it reads as
     * BluetoothAdapter.ERROR, which matches no branch, so no toast is sent.
     */
    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR
                )
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // tryEmit is used because onReceive cannot suspend; it returns false
                        // instead of waiting when the buffer is full.
                        _toastMessage.tryEmit("블루투스가 켜졌습니다.")
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        _toastMessage.tryEmit("블루투스가 꺼졌습니다.")
                    }

                    BluetoothAdapter.STATE_TURNING_ON -> {
                        _toastMessage.tryEmit("블루투스를 켜는 중...")
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        _toastMessage.tryEmit("블루투스를 끄는 중...")
                    }
                }
            }
        }
    }

    /**
     * Comes from the scanner's own flow, not from the _devices flow given to the connection
     * manager.
     */
    override val devices: StateFlow<List<BleDevice>> = bleScanner.devices
    override val connectionState: StateFlow<Int> = gattConnectionManager.connectionState
    val connectedDeviceMac: StateFlow<String?> =
        gattConnectionManager.connectedDeviceMac

    /**
     * Starts Bluetooth LE scan for the given MAC address.
     * Delegates to BleScanner.
     *
     * @param macAddress MAC address passed to the scanner
     */
    fun startScan(macAddress: String) {
        Log.d(TAG, "startScan(macAddress=$macAddress) - delegating to BleScanner")
        bleScanner.startScan(macAddress)
    }


    /**
     * Stops active Bluetooth LE scan.
     * Delegates to BleScanner.
     */
    override fun stopScan() {
        Log.d(TAG, "stopScan() - delegating to BleScanner")
        bleScanner.stopScan()
    }

    /**
     * Initiates GATT connection to specified device with optional auto-reconnect.
     * Delegates to GattConnectionManager and stops ongoing scan before connection.
     *
     * @param device The BluetoothDevice to connect to
     * @param isAutoReconnect Whether this is an automatic reconnection attempt
     */
    override fun connectToDevice(device: BluetoothDevice, isAutoReconnect: Boolean) {
        // 스캔 중이면 중지
        Log.d(TAG, "connectToDevice() - stopping scan and delegating to GattConnectionManager")
        // Stopping first matters because the scanner's found-device listener calls back into this
        // method. A scan left running could keep starting more connections.
        stopScan()
        gattConnectionManager.connectToDevice(device, isAutoReconnect)
    }

    /**
     * Removes device bonding.
     * Delegates to BondingManager.
     */
    override fun unbond() {
        Log.d(TAG, "unbond() - delegating to BondingManager")
        bondingManager.unbond()
    }

    /**
     * Closes active GATT connection.
     * Delegates to GattConnectionManager.
     */
    override fun closeGatt() {
        Log.d(TAG, "closeGatt() - delegating to GattConnectionManager")
        gattConnectionManager.closeGatt()
    }

    override fun isBluetoothEnabled(): Boolean = bluetoothAdapter.isEnabled

    override fun hasBondedDevice(): Boolean = bondingManager.hasBondedDevice()

    /**
     * Returns quietly, with no toast, if the adapter is off or BLUETOOTH_CONNECT is missing. Both
     * checks run before any device lookup.
     */
    override fun tryAutoConnect() {
        Log.d(TAG, "=== tryAutoConnect() ===")

        if (!bluetoothAdapter.isEnabled) {
            Log.w(TAG, "Bluetooth not enabled, cannot auto-reconnect")
            return
        }

        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "BLUETOOTH_CONNECT permission not granted")
            return
        }

        // The CDM path needs both API 33+ and companionDeviceHelper.isAvailable(). If either
        // fails, the code logs which one failed and moves on to the bonded-device lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && companionDeviceHelper.isAvailable()) {
            val associatedDevices = companionDeviceHelper.getAssociatedDevices()
            Log.i(TAG, "CDM: Found ${associatedDevices.size} associated device(s)")

            if (associatedDevices.isNotEmpty()) {
                associatedDevices.forEach { Log.i(TAG, "CDM:   - $it") }

                // Only the first associated address is tried. With two associations, the second
                // one is never used in this call.
                val macAddress = associatedDevices.first()
                // getRemoteDevice throws IllegalArgumentException for a malformed address. Any
                // exception in this block is logged, and control falls through to the
                // bonded-device path instead of returning.
                try {
                    val device = bluetoothAdapter.getRemoteDevice(macAddress)
                    val deviceName = if (permissionHelper.hasBluetoothConnectPermission()) {
                        device.name ?: device.address
                    } else {
                        device.address
                    }

                    Log.i(TAG, "🔄 Auto-connecting to CDM associated device: $deviceName ($macAddress)")
                    // The foreground service starts before the connection attempt. The toast is
                    // launched because emit suspends, so it may appear after connectToDevice has
                    // already started.
                    foregroundServiceController.startService(deviceName)
                    serviceScope.launch {
                        _toastMessage.emit("🔄 $deviceName CDM 자동 연결 중...")
                    }
                    connectToDevice(device, true)
                    // Returning here skips the bonded-device lookup, so one call starts at most
                    // one connection.
                    return
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to connect to CDM device $macAddress", e)
                }
            } else {
                Log.d(TAG, "No CDM associated devices found")
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "CDM auto-connect requires Android 13+ (current: ${Build.VERSION.SDK_INT})")
        } else {
            Log.d(TAG, "CDM not available")
        }

        Log.d(TAG, "Checking bonded devices...")

        // bondedDevices is a Set, so which device counts as first depends on the set's iteration
        // order, not on bonding time.
        @SuppressLint("MissingPermission")
        val bondedDevices = bluetoothAdapter.bondedDevices
        Log.i(TAG, "Found ${bondedDevices.size} bonded device(s)")

        val firstBondedDevice = bondedDevices.firstOrNull()
        if (firstBondedDevice != null) {
            @SuppressLint("MissingPermission")
            val deviceName = if (permissionHelper.hasBluetoothConnectPermission()) {
                firstBondedDevice.name ?: firstBondedDevice.address
            } else {
                firstBondedDevice.address
            }

            Log.i(TAG, "🔄 Auto-connecting to bonded device: $deviceName (${firstBondedDevice.address})")
            foregroundServiceController.startService(deviceName)
            serviceScope.launch {
                _toastMessage.emit("🔄 $deviceName 자동 연결 중...")
            }
            // isAutoReconnect is true here and on the CDM path, unlike the false used for scan
            // results.
            connectToDevice(firstBondedDevice, true)
        } else {
            Log.d(TAG, "No bonded or CDM device found")
            // This is the only path in this method that tells the user nothing could be connected.
            // The early returns for Bluetooth off or a missing permission only write to the log.
            serviceScope.launch {
                _toastMessage.emit("연결할 기기가 없습니다. MAC 주소를 설정해주세요.")
            }
        }

        Log.d(TAG, "=== tryAutoConnect() complete ===")
    }

    /**
     * Registers the adapter-state receiver with no export flags. The bond receiver is registered
     * separately by BondingManager.
     */
    override fun registerReceivers() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothStateReceiver, filter)
        Log.d(TAG, "Registered Bluetooth adapter state receiver")
        bondingManager.registerBondStateReceiver()
    }

    override fun unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets the bond receiver still be unregistered, even after a
        // double call or a call without registerReceivers.
        try {
            context.unregisterReceiver(bluetoothStateReceiver)
            Log.d(TAG, "Unregistered Bluetooth adapter state receiver")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unregister Bluetooth adapter state receiver", e)
        }
        bondingManager.unregisterBondStateReceiver()
    }
}
