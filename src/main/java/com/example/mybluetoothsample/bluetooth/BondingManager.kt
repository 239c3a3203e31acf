/*
 * Starts and removes system pairing with Bluetooth devices, checks whether any device is paired,
 * and relays bond-state broadcasts to a toast flow and a callback. Each public action first checks
 * the connect permission through the permission helper, and hasBondedDevice also needs the adapter
 * to be enabled. bond() only asks the system to start pairing; progress and the outcome arrive
 * later through bondStateReceiver. That receiver is active only between registerBondStateReceiver
 * and unregisterBondStateReceiver, and isReceiverRegistered tracks which of the two ran last.
 * Toasts are sent with tryEmit, so a message is dropped if the flow cannot take it without
 * suspending.
 */
package com.example.mybluetoothsample.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * BLE Bonding(페어링) 관리 담당 (SRP + LSP)
 * 
 * - Android 시스템 본딩 API 사용
 * - Bond 상태 브로드캐스트 처리
 */
class BondingManager(
    private val context: Context,
    private val bluetoothAdapter: BluetoothAdapter,
    private val permissionHelper: IBluetoothPermissionHelper,
    private val toastMessage: MutableSharedFlow<String>,
    private val onBondStateChanged: (BluetoothDevice, Int, Int) -> Unit
) : IBondingManager {
    
    companion object {
        private const val TAG = "BondingManager"
    }
    
    /**
     * Guards both register and unregister so that neither one acts twice in a row.
     */
    private var isReceiverRegistered = false
    
    /**
     * Bond 상태 변경 Broadcast Receiver
     */
    private val bondStateReceiver = object : BroadcastReceiver() {
        // The filter registered in registerBondStateReceiver admits only this action, so the
        // action check is a second guard.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothDevice.ACTION_BOND_STATE_CHANGED) {
                // From API 33 the typed overload is used; older versions fall back to the
                // deprecated untyped call.
                val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                }
                
                // A missing extra defaults to ERROR, which matches none of the three states, so no
                // toast is sent and the log shows UNKNOWN.
                val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                
                // If the intent carries no device, nothing is logged and the callback is not
                // called.
                device?.let {
                    Log.i(TAG, "🔐 Bond state changed for ${getDeviceName(it)}")
                    Log.d(TAG, "  Previous state: ${bondStateToString(previousBondState)}")
                    Log.d(TAG, "  New state: ${bondStateToString(bondState)}")
                    
                    when (bondState) {
                        BluetoothDevice.BOND_BONDED -> {
                            Log.i(TAG, "✅ Device bonded successfully!")
                            toastMessage.tryEmit("✅ 페어링 완료 - 연결 중...")
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            Log.i(TAG, "🔄 Bonding in progress...")
                            toastMessage.tryEmit("🔐 기기 페어링 중...")
                        }
                        BluetoothDevice.BOND_NONE -> {
                            Log.w(TAG, "❌ Device bond removed or bonding failed")
                            // BOND_NONE reached from BONDING means pairing failed, and reached
                            // from BONDED means the pairing was removed; any other previous state
                            // sends no toast.
                            if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                toastMessage.tryEmit("❌ 페어링 실패")
                            } else if (previousBondState == BluetoothDevice.BOND_BONDED) {
                                toastMessage.tryEmit("🔓 페어링 해제됨")
                            }
                        }
                    }
                    
                    // Runs for every state, including ones the when did not match, and always
                    // after any toast.
                    onBondStateChanged(it, bondState, previousBondState)
                }
            }
        }
    }
    
    /**
     * 기기 본딩(페어링) 시작
     * @param device 본딩할 기기
     * @return 본딩 시작 성공 여부
     */
    override fun bond(device: BluetoothDevice): Boolean {
        // Without the permission nothing is attempted, and the caller gets false with no toast.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return false
        }
        
        Log.i(TAG, "🔐 Initiating bonding for ${getDeviceName(device)}")
        
        return try {
            // Android 시스템 본딩 API 호출
            val bondResult = device.createBond()
            
            if (bondResult) {
                Log.i(TAG, "✅ Bond creation initiated successfully")
            } else {
                Log.e(TAG, "❌ Failed to initiate bonding")
            }
            
            // True only means the request was accepted; success or failure is reported later by
            // the receiver as BOND_BONDED or BOND_NONE.
            bondResult
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create bond", e)
            toastMessage.tryEmit("본딩 시작 실패: ${e.message}")
            false
        }
    }
    
    /**
     * 기기 언본딩(시스템 페어링 해제)
     * 본딩된 기기 중 첫 번째 기기를 대상으로 함
     */
    override fun unbond() {
        Log.i(TAG, "🔓 Unbond requested")
        
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return
        }
        
        // 본딩된 기기 가져오기
        val bondedDevices = bluetoothAdapter.bondedDevices
        // The adapter returns a set, so when several devices are paired this code does not choose
        // which one is removed.
        val targetDevice = bondedDevices.firstOrNull()
        
        if (targetDevice == null) {
            Log.w(TAG, "⚠️ No bonded device found")
            toastMessage.tryEmit("본딩된 기기를 찾을 수 없습니다.")
            return
        }
        
        // 시스템 레벨 본딩을 강제로 제거
        forceUnbondFromSystem(targetDevice)
    }
    
    /**
     * System-level unbonding을 강제로 수행
     * 공개되지 않은 removeBond()를 리플렉션으로 호출
     */
    fun forceUnbondFromSystem(device: BluetoothDevice) {
        // Checked again here because this method is public and can be called without going through
        // unbond().
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted")
            return
        }
        
        try {
            val deviceName = getDeviceName(device)
            Log.i(TAG, "🔓 Force unbonding from system: $deviceName")
            
            // getMethod finds a public no-argument method by name; if the lookup or the call
            // throws, the catch below turns it into a failure toast.
            val result = device.javaClass.getMethod("removeBond").invoke(device)
            
            // A null or non-Boolean result is treated the same as false.
            if ((result as? Boolean) == true) {
                Log.i(TAG, "✅ System-level unbonding initiated successfully")
                toastMessage.tryEmit("$deviceName 본딩 해제 중...")
            } else {
                Log.e(TAG, "❌ System-level unbonding failed")
                toastMessage.tryEmit("본딩 해제 실패")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unbond from system", e)
            toastMessage.tryEmit("본딩 해제 실패: ${e.message}")
        }
    }
    
    /**
     * 본딩된 기기가 있는지 확인
     */
    override fun hasBondedDevice(): Boolean {
        Log.d(TAG, "🔍 hasBondedDevice() called")
        
        // A disabled adapter reports false before the bonded set is read.
        if (!bluetoothAdapter.isEnabled) {
            Log.w(TAG, "  ❌ Bluetooth not enabled")
            return false
        }
        
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.w(TAG, "  ❌ BLUETOOTH_CONNECT permission not granted")
            return false
        }
        
        val bondedDevices = bluetoothAdapter.bondedDevices
        Log.d(TAG, "  Total bonded devices: ${bondedDevices.size}")
        
        bondedDevices.forEach { device ->
            Log.d(TAG, "    - ${getDeviceName(device)} (${device.address})")
        }
        
        // True when the set holds at least one device, whichever device that is.
        val hasDevice = bondedDevices.isNotEmpty()
        Log.d(TAG, "  Has bonded device: $hasDevice")
        
        return hasDevice
    }
    
    /**
     * Bond 상태 브로드캐스트 Receiver 등록
     */
    override fun registerBondStateReceiver() {
        if (isReceiverRegistered) {
            Log.w(TAG, "Bond state receiver already registered")
            return
        }
        
        val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Pair each call with unregisterBondStateReceiver on the same context, or the receiver
        // stays registered.
        context.registerReceiver(bondStateReceiver, filter)
        isReceiverRegistered = true
        Log.d(TAG, "Registered bond state receiver")
    }
    
    /**
     * Bond 상태 브로드캐스트 Receiver 해제
     */
    override fun unregisterBondStateReceiver() {
        if (!isReceiverRegistered) {
            Log.w(TAG, "Bond state receiver not registered")
            return
        }
        
        try {
            context.unregisterReceiver(bondStateReceiver)
            // The flag is cleared only after a successful unregister; if it throws, the flag stays
            // true and a later register call is skipped.
            isReceiverRegistered = false
            Log.d(TAG, "Unregistered bond state receiver")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to unregister bond state receiver", e)
        }
    }
    
    /**
     * 기기 이름 안전하게 가져오기
     */
    private fun getDeviceName(device: BluetoothDevice): String {
        // A device with no readable name, or a caller without the permission, gets the MAC address
        // instead.
        return if (permissionHelper.hasBluetoothConnectPermission()) {
            device.name ?: device.address
        } else {
            device.address
        }
    }
    
    /**
     * Bond 상태를 사람이 읽을 수 있는 문자열로 변환
     */
    private fun bondStateToString(state: Int): String {
        // The numbers in the labels are fixed text, not read from the constants, so an unmatched
        // value such as the ERROR default prints as UNKNOWN followed by that value.
        return when (state) {
            BluetoothDevice.BOND_NONE -> "BOND_NONE (10)"
            BluetoothDevice.BOND_BONDING -> "BOND_BONDING (11)"
            BluetoothDevice.BOND_BONDED -> "BOND_BONDED (12)"
            else -> "UNKNOWN ($state)"
        }
    }
}
