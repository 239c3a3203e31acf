/*
 * Runs the app's single screen and coordinates Bluetooth setup, scanning and companion device
 * association with MainViewModel and CompanionDeviceHelper. On creation, any stored associations
 * start the foreground service, presence observation and a delayed auto-connect to the first
 * address. A scan request runs checkAndRequestPermissions, which re-enters itself from the enable
 * and permission callbacks until Bluetooth is on and nothing is missing, then calls
 * viewModel.startScan. An association request from the view model reaches handleCdmDialogRequest,
 * which disconnects, waits, and launches the system chooser. Its result is read by
 * requestCompanionDevice, and both success and failure end in reconnectAfterCdm, with
 * pendingCdmDevice carrying the device between these steps.
 */
package com.example.mybluetoothsample

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.example.mybluetoothsample.presentation.navigation.AppNavigation
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The entry-point annotation lets the viewModels() delegate below build a view model whose
 * dependencies are injected.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Activity-scoped, so the same instance survives configuration changes and is the one handed
     * to the Compose tree in setContent.
     */
    private val viewModel: MainViewModel by viewModels()
    /**
     * Assigned first thing in onCreate; every reader (startup restore, the association result
     * callback, handleCdmDialogRequest) runs after that assignment.
     */
    private lateinit var companionDeviceHelper: CompanionDeviceHelper
    /**
     * Set by handleCdmDialogRequest before the chooser opens and cleared by reconnectAfterCdm. The
     * association result callback reads it only on the cancel branch, so a dismissed dialog still
     * reconnects the device that was disconnected for it.
     */
    private var pendingCdmDevice: BluetoothDevice? = null
    /**
     * Read again in onResume, so coming back from the system's battery screen updates the button.
     */
    private var batteryOptimizationDisabled by mutableStateOf(false)
    
    /**
     * Launchers are registered as field initializers because registration has to happen before the
     * activity is started. A successful enable re-enters the permission flow; a cancel ends it
     * until the user taps scan again.
     */
    private val requestBluetoothEnable = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            Toast.makeText(this, "Bluetooth enabled", Toast.LENGTH_SHORT).show()
            // Bluetooth is now on, so this second pass skips the enable branch and goes on to the
            // scan, connect and notification checks.
            checkAndRequestPermissions()
        } else {
            Toast.makeText(this, "Bluetooth enable cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One launcher serves both the lone BLUETOOTH_CONNECT request made while Bluetooth is off and
     * the full list built later, so the callback cannot tell which request it answers and simply
     * re-runs the check.
     */
    private val requestMultiplePermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        Log.d("MainActivity", "Permission results: $permissions")
        // An interrupted request comes back as an empty map, which grants nothing.
        val allGranted = permissions.isNotEmpty() && permissions.all { it.value }
        // Used only for the message below; a denial does not re-enter checkAndRequestPermissions,
        // so the flow stops there.
        val deniedPermissions = permissions.filter { !it.value }.keys

        if (allGranted) {
            Toast.makeText(this, "Permissions granted. Starting scan.", Toast.LENGTH_SHORT).show()
            Log.d("MainActivity", "All permissions granted, starting scan")
            // Checks again: Bluetooth may still be off when only the connect permission was asked.
            checkAndRequestPermissions()
        } else {
            Toast.makeText(this, "Permissions denied: ${deniedPermissions.joinToString()}", Toast.LENGTH_LONG).show()
            Log.e("MainActivity", "Permissions denied: ${deniedPermissions.joinToString()}")
        }
    }

    /**
     * Receives the system association chooser's result, launched from onChooserLauncher in
     * handleCdmDialogRequest. OK leads to reading the device, notifying the view model and
     * reconnecting; any other code reconnects the pending device instead.
     */
    val requestCompanionDevice = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Extract associated device
            val device = try {
                // The chosen device can arrive in EXTRA_DEVICE either as a ScanResult or as a
                // BluetoothDevice, so the ScanResult read is tried first and the BluetoothDevice
                // read is the fallback. The surrounding try turns an exception from either read
                // into null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    result.data?.getParcelableExtra(
                        CompanionDeviceManager.EXTRA_DEVICE,
                        android.bluetooth.le.ScanResult::class.java
                    )?.device ?: result.data?.getParcelableExtra(
                        CompanionDeviceManager.EXTRA_DEVICE,
                        BluetoothDevice::class.java
                    )
                } else {
                    // Below API 33 only the untyped, deprecated getParcelableExtra exists; the
                    // same two-step lookup applies.
                    @Suppress("DEPRECATION")
                    result.data?.getParcelableExtra<android.bluetooth.le.ScanResult>(
                        CompanionDeviceManager.EXTRA_DEVICE
                    )?.device ?: result.data?.getParcelableExtra<BluetoothDevice>(
                        CompanionDeviceManager.EXTRA_DEVICE
                    )
                }
            } catch (e: Exception) {
                // A null here falls through to the "device is null" branch below, which shows a
                // toast and does not reconnect.
                Log.e("MainActivity", "Failed to extract device from CDM result", e)
                null
            }
            
            if (device != null) {
                Log.i("MainActivity", "CDM association successful: ${device.address}")
                Toast.makeText(this, "CDM 등록 완료: ${device.address}", Toast.LENGTH_SHORT).show()
                
                // Verify association and setup presence observation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The association check and presence observation run only on API 33 and above;
                    // on older versions the flow goes straight to the view model notification and
                    // reconnect.
                    val associated = companionDeviceHelper.isDeviceAssociated(device.address)
                    Log.i("MainActivity", "Device ${device.address} associated: $associated")
                    
                    if (associated) {
                        // A false return only skips the log line; the reconnect below happens
                        // either way.
                        val startedPresence = companionDeviceHelper.startObservingDevicePresence(device.address)
                        if (startedPresence) {
                            Log.i("MainActivity", "Device presence monitoring started")
                        }
                    }
                }
                
                // The view model is told the address before reconnectAfterCdm schedules the
                // connect 500 ms later.
                viewModel.notifyCdmRegistrationComplete(device.address)
                
                // Reconnect after CDM to establish connection
                reconnectAfterCdm(device)
            } else {
                Log.e("MainActivity", "CDM result OK but device is null")
                Toast.makeText(this, "Unable to get device info", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Any non-OK result code, including a user cancel, takes this path.
            Log.w("MainActivity", "CDM association cancelled (resultCode: ${result.resultCode})")
            Toast.makeText(this, "CDM 등록 취소됨", Toast.LENGTH_SHORT).show()
            
            // Reconnect after CDM cancellation
            pendingCdmDevice?.let { device ->
                reconnectAfterCdm(device)
            }
        }
    }
    
    /**
     * Order matters here: the helper must exist before the association lookup, the launch intent
     * is handled before the UI is set, and the stop-request collector is started before content is
     * composed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_MyBluetoothSample)
        
        // Initialize CDM helper
        companionDeviceHelper = CompanionDeviceHelper(this)
        
        // Auto-start service and connect if CDM devices exist
        val associatedDevices = companionDeviceHelper.getAssociatedDevices()
        // With no associations the background service is not started and nothing connects until
        // the user scans or picks a device.
        if (associatedDevices.isNotEmpty()) {
            Log.i("MainActivity", "CDM devices found (${associatedDevices.size}). Starting background mode.")
            
            // Start the foreground service
            val serviceIntent = Intent(this, BluetoothForegroundService::class.java).apply {
                // The notification label uses the first associated address and starts in the
                // disconnected status, since no connection exists yet.
                action = BluetoothForegroundService.ACTION_START
                putExtra(BluetoothForegroundService.EXTRA_DEVICE_NAME, "CDM: ${associatedDevices.first()}")
                putExtra(BluetoothForegroundService.EXTRA_STATUS, BluetoothForegroundService.STATUS_DISCONNECTED)
            }
            // From Android O a background-capable start must use startForegroundService, which
            // obliges the service to call startForeground promptly; older versions use a plain
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
            
            // Start observing presence of each associated device
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Presence is observed for every associated address, while only the first one is
                // auto-connected below.
                associatedDevices.forEach { address ->
                    companionDeviceHelper.startObservingDevicePresence(address)
                }
            }
            
            // Auto-connect
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // Auto-connect needs an adapter that is present and already on; otherwise nothing is
            // attempted and no enable prompt is shown here.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                // For example, associations [A, B] give a service label of "CDM: A", presence
                // observation for A and B, and a connect attempt to A only.
                val targetAddress = associatedDevices.first()
                try {
                    // getRemoteDevice rejects addresses with lowercase hex digits, so the stored
                    // address is uppercased; a malformed address throws and is only logged.
                    val device = bluetoothAdapter.getRemoteDevice(targetAddress.uppercase())
                    Log.i("MainActivity", "Auto-connecting to CDM device: ${device.address}")
                    
                    // Connect after a short delay
                    window.decorView.postDelayed({
                        // Posting on the decor view defers the connect by 500 ms and runs it on
                        // the main thread.
                        viewModel.connectToDevice(device)
                    }, 500)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to auto-connect to CDM device", e)
                }
            }
        }
        
        // Handle CDM intent from Bluetooth settings
        handleCompanionIntent(intent)
        
        // Observe foreground service stop requests
        lifecycleScope.launch {
            // Collected in lifecycleScope, so each stop request stops the service for as long as
            // the activity exists, including while it is in the background.
            viewModel.stopBackgroundServiceRequest.collect {
                Log.i("MainActivity", "🛑 Stopping foreground service due to device change")
                val serviceIntent = Intent(this@MainActivity, BluetoothForegroundService::class.java).apply {
                    action = BluetoothForegroundService.ACTION_STOP
                }
                stopService(serviceIntent)
            }
        }
        
        // The Compose tree reads view model flows directly; the activity contributes only the
        // battery flag and the callbacks.
        setContent {
            BluetoothSampleTheme {
                // Prevent back from exiting app - move to background instead
                BackHandler {
                    Log.d("MainActivity", "Back button pressed - moving to background")
                    // Moving the task back instead of finishing keeps this activity and its view
                    // model alive when the user presses back.
                    moveTaskToBack(true)
                }
                
                // The empty initial value keeps the toast effect below from showing anything on
                // first composition.
                val toastMessage by viewModel.toastMessage.collectAsStateWithLifecycle(initialValue = "")
                
                // Keyed on the message text, so the effect reruns only when the text changes; the
                // same message emitted twice in a row shows once.
                LaunchedEffect(toastMessage) {
                    if (toastMessage.isNotEmpty()) {
                        Toast.makeText(this@MainActivity, toastMessage, Toast.LENGTH_SHORT).show()
                    }
                }
                
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // batteryOptimizationDisabled is Compose state, so its update in onResume
                    // recomposes this call with the new value.
                    BluetoothAppContent(
                        viewModel = viewModel,
                        onBatteryOptimizationClick = { requestBatteryOptimizationExemption() },
                        isBatteryOptimizationDisabled = batteryOptimizationDisabled,
                        onStartScan = { checkAndRequestPermissions() },
                        onCdmDialogRequest = { device -> handleCdmDialogRequest(device) }
                    )
                }
            }
        }
    }
    
    /**
     * A new intent delivered to the running activity replaces the stored one, so later intent
     * reads see it, and it gets the same settings-launch handling as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleCompanionIntent(intent)
    }
    
    /**
     * Handle intent from Bluetooth settings
     */
    private fun handleCompanionIntent(intent: Intent?) {
        // Only the companion management action is handled; any other intent, including a normal
        // launcher start, does nothing here.
        if (intent?.action == "android.companion.action.MANAGE_COMPANION_DEVICE") {
            Log.i("MainActivity", "Launched from Bluetooth settings")
            
            // The extra is read as a BluetoothDevice first and, if absent, as a plain address
            // string.
            val deviceAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val device = intent.getParcelableExtra(
                    CompanionDeviceManager.EXTRA_DEVICE,
                    BluetoothDevice::class.java
                )
                device?.address ?: intent.getStringExtra(CompanionDeviceManager.EXTRA_DEVICE)
            } else {
                @Suppress("DEPRECATION")
                val device = intent.getParcelableExtra<BluetoothDevice>(
                    CompanionDeviceManager.EXTRA_DEVICE
                )
                device?.address ?: intent.getStringExtra(CompanionDeviceManager.EXTRA_DEVICE)
            }
            
            // With no address in either form, nothing happens and no toast is shown.
            deviceAddress?.let { address ->
                Log.i("MainActivity", "Device MAC: $address")
                Toast.makeText(this, "Connecting to device...", Toast.LENGTH_SHORT).show()
                
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                // Unlike the startup auto-connect, this connects at once with no delay, and a
                // disabled adapter only produces a toast.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    try {
                        val device = bluetoothAdapter.getRemoteDevice(address.uppercase())
                        viewModel.connectToDevice(device)
                    } catch (ex: Exception) {
                        Log.e("MainActivity", "Failed to get remote device", ex)
                        Toast.makeText(this, "Connection failed: ${ex.message}", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Bluetooth is off", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The system enable dialog's answer arrives in requestBluetoothEnable.
     */
    private fun enableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        requestBluetoothEnable.launch(enableBtIntent)
    }

    fun checkAndRequestPermissions() {
        // Bluetooth must be on before the other permissions are checked. From Android 12 the
        // enable request needs BLUETOOTH_CONNECT, so that is asked for first. The enable callback
        // calls this method again on success, and does nothing on cancel.
        if (!viewModel.isBluetoothEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                // Only the connect permission is requested here; on grant the callback re-enters
                // this method, which then reaches enableBluetooth.
                requestMultiplePermissions.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
            } else {
                // Reached below Android 12, or when the connect permission is already granted.
                enableBluetooth()
            }
            return
        }

        // Collects only the permissions still missing, so a fully granted app goes straight to the
        // scan.
        val permissionsNeeded = mutableListOf<String>()

        // Bluetooth permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the scan and connect permissions are checked; older versions check
            // fine location instead, which they need for scan results.
            val bluetoothScan = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
            val bluetoothConnect = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED

            if (!bluetoothScan) permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN)
            if (!bluetoothConnect) permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }

        // Notification permission (Android 13+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For example, on API 33 with scan and connect granted but notifications not, the list
            // is [POST_NOTIFICATIONS]; a grant re-enters this method, the list comes out empty and
            // the scan starts.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // A scan starts only when nothing is missing; the permission callback comes back here.
        if (permissionsNeeded.isNotEmpty()) {
            Log.d("MainActivity", "Requesting permissions: ${permissionsNeeded.joinToString()}")
            requestMultiplePermissions.launch(permissionsNeeded.toTypedArray())
        } else {
            Log.d("MainActivity", "All permissions already granted")
            // The scan itself is run by the view model; this method only gates it.
            viewModel.startScan()
        }
    }
    
    /**
     * Check if battery optimization is disabled for the app
     */
    fun isBatteryOptimizationDisabled(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // True when the package is already exempt; onResume copies this into the Compose state.
        return powerManager.isIgnoringBatteryOptimizations(packageName)
    }
    
    /**
     * Request battery optimization exemption from user
     */
    fun requestBatteryOptimizationExemption() {
        // The toast appears as soon as the system dialog opens, whatever the user then chooses;
        // the real outcome is read back in onResume. Any exception from starting the activity is
        // caught and shown as a short toast.
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
            Toast.makeText(this, "Please disable battery optimization for background operation", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Log.e("MainActivity", "Failed to open battery optimization settings", e)
            Toast.makeText(this, "Cannot open battery settings", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Handle CDM dialog request
     */
    fun handleCdmDialogRequest(device: BluetoothDevice) {
        Log.i("MainActivity", "Handling CDM dialog request for: ${device.address}")
        
        // When the helper reports CDM unavailable, the method returns before anything is removed,
        // disconnected or stored.
        if (!companionDeviceHelper.isAvailable()) {
            Log.w("MainActivity", "CDM not available")
            return
        }
        
        // Remove existing CDM device registrations
        val existingDevices = companionDeviceHelper.getAssociatedDevices()
        if (existingDevices.isNotEmpty()) {
            Log.i("MainActivity", "Removing ${existingDevices.size} existing CDM devices")
            // Every existing association is dropped so only the new device remains, which keeps
            // the startup path's first() pointing at it.
            companionDeviceHelper.removeAllAssociatedDevices()
        }
        
        // Store device for reconnection after CDM
        pendingCdmDevice = device
        
        // Step 1: Disconnect GATT
        Log.i("MainActivity", "Disconnecting GATT for CDM association...")
        // The current connection is dropped before the chooser is launched; the 1500 ms wait below
        // gives the disconnect time before association starts.
        viewModel.disconnectCdmDevice()
        
        // Step 2: Wait, then trigger CDM dialog automatically
        lifecycleScope.launch {
            // Runs in lifecycleScope, so destroying the activity during the wait cancels the
            // association attempt.
            delay(1500)
            
            // Step 3: Trigger CDM dialog automatically
            Log.i("MainActivity", "Starting CDM association after disconnect")
            // The helper answers through exactly one of the two callbacks: a chooser to launch or
            // an error text.
            companionDeviceHelper.associateDevice(this@MainActivity, device.address, object : CompanionDeviceHelper.Callback {
                override fun onChooserLauncher(chooserLauncher: IntentSender) {
                    try {
                        Log.d("MainActivity", "Launching CDM system chooser dialog (auto-triggered)")
                        val intentSenderRequest = IntentSenderRequest.Builder(chooserLauncher).build()
                        // The chooser's result comes back to requestCompanionDevice at the top of
                        // the class.
                        requestCompanionDevice.launch(intentSenderRequest)
                    } catch (e: Exception) {
                        // A failed launch reconnects the device at once, since no result callback
                        // will follow.
                        Log.e("MainActivity", "Failed to launch chooser", e)
                        Toast.makeText(this@MainActivity, "CDM 등록 실패: ${e.message}", Toast.LENGTH_SHORT).show()
                        // Reconnect on error
                        reconnectAfterCdm(device)
                    }
                }

                // On failure the device disconnected in step 1 is reconnected so the user is not
                // left without a connection.
                override fun onFailure(error: String) {
                    Log.e("MainActivity", "CDM association failed: $error")
                    Toast.makeText(this@MainActivity, "CDM 등록 실패: $error", Toast.LENGTH_SHORT).show()
                    // Reconnect on failure
                    reconnectAfterCdm(device)
                }
            })
        }
    }
    
    /**
     * Reconnect to device after CDM association
     */
    fun reconnectAfterCdm(device: BluetoothDevice) {
        Log.i("MainActivity", "Reconnecting after CDM: ${device.address}")
        // Clearing first means a later cancelled chooser result finds no pending device and does
        // not trigger a second reconnect.
        pendingCdmDevice = null
        lifecycleScope.launch {
            // The connect runs 500 ms later in lifecycleScope and is dropped if the activity is
            // destroyed first.
            delay(500) // Small delay before reconnect
            viewModel.connectToDevice(device)
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Re-read on every resume, including the return from the battery settings screen opened by
        // requestBatteryOptimizationExemption.
        batteryOptimizationDisabled = isBatteryOptimizationDisabled()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logs only; neither the service nor the connection is stopped here.
        Log.d("MainActivity", "onDestroy called - isFinishing: $isFinishing")
    }
}

/**
 * Always uses the light color scheme, whatever the system theme.
 */
@Composable
fun BluetoothSampleTheme(
    content: @Composable () -> Unit,
) {
    MaterialTheme(colorScheme = lightColorScheme(), content = content)
}

/**
 * Turns view model flows into plain values for AppNavigation and wraps the activity callbacks; the
 * only state it owns is the scan cooldown flag and the nav controller.
 */
@Composable
fun BluetoothAppContent(
    viewModel: MainViewModel,
    onBatteryOptimizationClick: () -> Unit,
    isBatteryOptimizationDisabled: Boolean,
    onStartScan: () -> Unit,
    onCdmDialogRequest: (BluetoothDevice) -> Unit,
) {
    // Remembered so navigation state survives recomposition.
    val navController: NavHostController = rememberNavController()

    // Each of these collections runs only while the lifecycle is at least STARTED and resumes from
    // the flow's current value afterwards.
    val connectionState by viewModel.connectionState.collectAsStateWithLifecycle()
    val connectedDeviceMac by viewModel.connectedDeviceMac.collectAsStateWithLifecycle()
    val connectionStep by viewModel.connectionStep.collectAsStateWithLifecycle()
    val savedMacAddresses by viewModel.savedMacAddresses.collectAsStateWithLifecycle()
    val selectedMacAddress by viewModel.selectedMacAddress.collectAsStateWithLifecycle()
    val devices by viewModel.devices.collectAsStateWithLifecycle()
    val isCdmRegistered by viewModel.isConnectedDeviceCdmRegistered.collectAsStateWithLifecycle()

    // UI 상태: 쿨다운 (스캔 시작 후 일정 시간 동안 true)
    var isCooldownActive by remember { mutableStateOf(false) }

    // 다이얼로그 요청 수신
    LaunchedEffect(Unit) {
        // ViewModel의 다이얼로그 요청 수신
        viewModel.cdmDialogRequest.collect { device ->
            Log.i("MainActivity", "CDM dialog request received for: ${device.address}")
            // Forwards the view model's association request to the activity's
            // handleCdmDialogRequest. Keyed on Unit, the collector starts once when this
            // composable enters composition.
            onCdmDialogRequest(device)
        }
    }

    // NavHostController를 통해 화면 이동 구성
    AppNavigation(
        navController = navController,

        // 연결 상태 변수
        isBatteryOptimizationDisabled = isBatteryOptimizationDisabled,
        connectionState = connectionState,
        connectedDeviceMac = connectedDeviceMac,
        connectionStep = connectionStep,
        selectedMacAddress = selectedMacAddress,
        savedMacAddresses = savedMacAddresses,
        isCdmRegistered = isCdmRegistered,
        
        // 쿨다운 상태 전달
        isScanning = isCooldownActive,

        // 디바이스 리스트
        scannedDevices = devices,

        // 배터리 최적화 설정 열기
        onBatteryOptimizationClick = onBatteryOptimizationClick,
        
        // 이벤트 콜백
        // 스캔 > 쿨다운 시작
        onStartScan = {
            isCooldownActive = true // 쿨다운 시작
            onStartScan() // 스캔 시작
            // 12초 후 쿨다운 해제
            Handler(Looper.getMainLooper()).postDelayed({
                // The cooldown clears 12 s after a scan tap unless a stop or stop-connect callback
                // clears it earlier; for example, a tap at t = 0 shows scanning until t = 12 s.
                isCooldownActive = false
            }, 12000L)

        },

        // 스캔 중지 > 쿨다운 해제
        onStopScan = {
            viewModel.stopConnect()
            isCooldownActive = false
        },

        // 블루투스 chip 연결 중지 > 쿨다운 해제
        onStopConnect = {
            viewModel.stopConnect()
            isCooldownActive = false
        },

        // CDM 연결 해제
        onDisconnect = {
            viewModel.disconnectCdmDevice()
        },
        
        // 디바이스 연결 시도 (리스트에서 선택)
        onDeviceConnect = { bleDevice ->
            Log.i("MainActivity", "Device connect: ${bleDevice.device.address}")
            viewModel.connectToDevice(bleDevice.device)
        },

        onSelectMacAddress = { mac -> viewModel.selectMacAddress(mac) },
        onAddMacAddress = { mac -> viewModel.saveMacAddress(mac)  },
        onDeleteMacAddress = { mac -> viewModel.deleteMacAddress(mac) }
        )
}
