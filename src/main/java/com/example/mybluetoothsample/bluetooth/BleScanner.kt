/*
 * Runs one unfiltered, low-latency BLE scan at a time. It builds devices from the results and
 * calls OnDeviceFoundListener whenever a result's address matches the target. startScan stops any
 * scan already running, resets the list and the target, and launches a coroutine on scope that
 * stops the scan after SCAN_PERIOD_MS. stopScan and onScanFailed both cancel that timer. The
 * scanning flag gates handleScanResult, so results arriving after a stop are dropped. Problems
 * reach the user as Korean toast strings emitted on toastMessage.
 */
package com.example.mybluetoothsample.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * BLE 스캔 담당
 *
 * - 주변 기기를 devices에 모은다 (이름, RSSI)
 * - 대상 MAC 주소가 보이면 리스너에 알린다
 * - 스캔은 SCAN_PERIOD_MS 후 스스로 끝난다
 */
class BleScanner(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val toastMessage: MutableSharedFlow<String>,
    private val scope: CoroutineScope
) : IBluetoothScanner {

    companion object {
        private const val TAG = "BleScanner"

        /**
         * Shorter than the UI's 12 s cooldown and the foreground service's 17 s retry, so a scan
         * has ended by the time either starts another.
         */
        const val SCAN_PERIOD_MS = 10_000L
    }

    private val _devices = MutableStateFlow<List<BleDevice>>(emptyList())
    override val devices: StateFlow<List<BleDevice>> = _devices.asStateFlow()

    /**
     * True from just before the platform scan starts until stopScan or onScanFailed.
     */
    private var scanning = false
    /**
     * Stored in uppercase. Null before the first startScan, so no result can match the target.
     */
    private var targetMacAddress: String? = null
    private var onDeviceFoundListener: OnDeviceFoundListener? = null
    /**
     * The running auto-stop timer; null when no scan is armed.
     */
    private var scanPeriodJob: Job? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleScanResult(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            // Each batched result goes through the same path as a single result.
            results.forEach { handleScanResult(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e(TAG, "❌ Scan failed: $errorCode")
            // The scan did not start, so only the flag and the timer are reset; the platform
            // stopScan is not called.
            scanning = false
            scanPeriodJob?.cancel()
            scope.launch { toastMessage.emit("스캔 실패 (오류 $errorCode)") }
        }
    }

    /**
     * The listener is told only about the target address of the running scan.
     */
    fun setOnDeviceFoundListener(listener: OnDeviceFoundListener?) {
        onDeviceFoundListener = listener
    }

    /**
     * Scans for every nearby BLE device and watches for [macAddress]. Without the scan permission
     * or with Bluetooth off, only a toast is shown.
     */
    @SuppressLint("MissingPermission")
    fun startScan(macAddress: String) {
        // Checked before the scanner is touched; without permission nothing changes and only the
        // toast is shown.
        if (!permissionHelper.hasBluetoothScanPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_SCAN permission not granted")
            scope.launch { toastMessage.emit("스캔 권한이 없습니다.") }
            return
        }
        // bluetoothLeScanner is null while the adapter is off, so both cases get the same message.
        val scanner = bluetoothAdapter.bluetoothLeScanner
        if (!bluetoothAdapter.isEnabled || scanner == null) {
            Log.e(TAG, "❌ Bluetooth is off")
            scope.launch { toastMessage.emit("블루투스가 꺼져 있습니다.") }
            return
        }
        if (scanning) {
            // Stopping first also cancels the old timer, so it cannot end the new scan early.
            stopScan()
        }

        targetMacAddress = macAddress.uppercase()
        // Cleared so devices from an earlier scan do not appear in this one.
        _devices.value = emptyList()
        Log.i(TAG, "🔍 Start scan for $targetMacAddress")

        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // The flag is set and the timer armed before the platform scan starts, so the very first
        // result already passes the gate in handleScanResult.
        scanning = true
        scanPeriodJob = scope.launch {
            delay(SCAN_PERIOD_MS)
            Log.i(TAG, "⏱️ Scan period over")
            stopScan()
        }
        // A null filter list reports every advertiser; matching the target is left to
        // handleScanResult.
        scanner.startScan(null, settings, scanCallback)
    }

    @SuppressLint("MissingPermission")
    override fun stopScan() {
        // The timer is cancelled even when not scanning. When the timer itself calls this,
        // cancelling its own job does no harm because nothing after it suspends.
        scanPeriodJob?.cancel()
        scanPeriodJob = null
        if (!scanning) return
        scanning = false
        Log.i(TAG, "🛑 Stop scan")
        try {
            // The scanner can be null if Bluetooth was turned off meanwhile; any exception from
            // stopping is logged and swallowed.
            bluetoothAdapter.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop scan", e)
        }
    }

    override fun isScanning(): Boolean = scanning

    @SuppressLint("MissingPermission")
    private fun handleScanResult(result: ScanResult) {
        // Results that arrive after stopScan or a failure are ignored.
        if (!scanning) return
        val device = result.device
        // Name order: the advertised name, then the device's own name (only with connect
        // permission), then "Unknown Device".
        val name = result.scanRecord?.deviceName
            ?: (if (permissionHelper.hasBluetoothConnectPermission()) device.name else null)
            ?: "Unknown Device"
        val found = BleDevice(device = device, name = name, rssi = result.rssi)
        // One entry per address, in the order first seen; a later result refreshes its entry.
        val current = _devices.value
        val index = current.indexOfFirst { it.device.address == device.address }
        // E.g. list [A, B] and a new result for B gives [A, B'] with B's new RSSI, while a result
        // for C gives [A, B, C]. Address matching here is exact-case, unlike the target check
        // below.
        _devices.value = if (index < 0) current + found else current.toMutableList().also { it[index] = found }

        // Fires on every matching result while scanning, not only the first; stopping the scan is
        // left to the listener.
        if (device.address.equals(targetMacAddress, ignoreCase = true)) {
            Log.i(TAG, "🎯 Target found: ${device.address} (${result.rssi} dBm)")
            onDeviceFoundListener?.onDeviceFound(device)
        }
    }
}
