/*
 * Keeps a started foreground service running with an ongoing notification that shows the Bluetooth
 * link status and rescans for a target MAC address whenever the link drops. Start, update and stop
 * intents set the device name, status and target MAC. A collector on the connection repository's
 * state stops scanning on connect and restarts it on disconnect. The scan listener connects to the
 * device it finds. All of these paths share currentStatus, targetMacAddress and scanRetryJob, and
 * onCreate must set up the notification manager and channel before any start command posts a
 * notification.
 */
package com.example.mybluetoothsample

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.BleScanRepository
import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Started-only service (onBind returns null); Hilt injects the three repositories before onCreate
 * runs, so they can be used there.
 */
@AndroidEntryPoint
class BluetoothForegroundService : Hilt_BluetoothForegroundService() {

    @Inject
    lateinit var bleScanRepository: BleScanRepository

    @Inject
    lateinit var bleConnectionRepository: BleConnectionRepository

    @Inject
    lateinit var macAddressRepository: MacAddressRepository

    /**
     * SupervisorJob keeps a failure in the connection collector or a retry coroutine from
     * cancelling the other. Dispatchers.Main runs both on the main thread, like the lifecycle
     * callbacks. The scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var notificationManager: NotificationManager? = null

    private var connectionObserverJob: Job? = null

    /**
     * Used in every notification text when no device name extra is supplied.
     */
    private var currentDeviceName: String = "기기"
    /**
     * Holds one of the STATUS_ constants and picks the notification icon and text. The connection
     * collector also reads it to skip a rescan while a connection attempt is under way.
     */
    private var currentStatus: String = STATUS_DISCONNECTED
    /**
     * Stored uppercased; while it is null no scan is started, and onTaskRemoved will not restart
     * the service for it.
     */
    private var targetMacAddress: String? = null
    /**
     * At most one pending retry exists: each scan start cancels the old job before launching a new
     * one, and stopScanning cancels and clears it.
     */
    private var scanRetryJob: Job? = null

    companion object {
        private const val TAG = "ForegroundService"
        /**
         * Shared by startForeground and every notify call, so each status change replaces the same
         * notification instead of adding one.
         */
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "bluetooth_connection_channel"

        // Actions
        const val ACTION_START = "ACTION_START"
        const val ACTION_STOP = "ACTION_STOP"
        const val ACTION_UPDATE = "ACTION_UPDATE"

        // Extras
        const val EXTRA_DEVICE_NAME = "EXTRA_DEVICE_NAME"
        const val EXTRA_STATUS = "EXTRA_STATUS"
        const val EXTRA_MAC_ADDRESS = "EXTRA_MAC_ADDRESS"

        // Status
        const val STATUS_SCANNING = "STATUS_SCANNING"
        const val STATUS_CONNECTING = "STATUS_CONNECTING"
        const val STATUS_BONDING = "STATUS_BONDING"
        const val STATUS_CONNECTED = "STATUS_CONNECTED"
        const val STATUS_DISCONNECTED = "STATUS_DISCONNECTED"
        const val STATUS_FAILED = "STATUS_FAILED"

        // Scan retry delay
        private const val SCAN_RETRY_DELAY_MS = 5000L
    }

    /**
     * notificationManager has to be assigned first, because createNotificationChannel calls it
     * with ?. and would silently create no channel if it were still null.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate - Service created")
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannel()
        setupScanCallback()
        startConnectionObserver()
    }

    /**
     * When the repository reports a matching device, scanning and any pending retry stop first, so
     * no retry can start a new scan during the connection attempt. Setting the status to
     * CONNECTING also keeps the collector from rescanning on a DISCONNECTED state during that
     * attempt.
     */
    private fun setupScanCallback() {
        bleScanRepository.setOnDeviceFoundListener { device ->
            Log.i(TAG, "🎯 Device found via direct scan: ${device.name ?: device.address}")
            stopScanning()
            Log.i(TAG, "🔵 Auto-connecting to discovered device...")
            bleConnectionRepository.connectToDevice(device, isAutoReconnect = true)
            updateNotification(STATUS_CONNECTING)
        }
    }

    /**
     * Cancels any earlier collector so only one reacts to state changes. States other than
     * connected and disconnected are ignored.
     */
    private fun startConnectionObserver() {
        connectionObserverJob?.cancel()
        connectionObserverJob = serviceScope.launch {
            bleConnectionRepository.connectionState.collect { state ->
                Log.d(TAG, "📡 Connection state changed: $state")
                when (state) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        Log.i(TAG, "✅ Device connected - stopping scan")
                        stopScanning()
                    }
                    BluetoothProfile.STATE_DISCONNECTED -> {
                        // Example: right after the scan callback starts connecting, currentStatus
                        // is STATUS_CONNECTING, so a DISCONNECTED emission is ignored. In any
                        // other status with a target set, it starts a scan.
                        if (targetMacAddress != null && currentStatus != STATUS_CONNECTING) {
                            Log.i(TAG, "🔍 Device disconnected - starting scan for reconnection")
                            startScanningWithRetry()
                        }
                    }
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand called - action: ${intent?.action}")

        // A START_STICKY restart delivers a null intent: the process was killed, so the service
        // starts again as disconnected and rescans for the saved MAC address.
        val intent = intent ?: Intent(ACTION_START).putExtra(EXTRA_STATUS, STATUS_DISCONNECTED)
        when (intent.action) {
            ACTION_START -> {
                // POST_NOTIFICATIONS 권한 체크 (API 33+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Missing notification permission is only logged; the service still calls
                    // startForeground and carries on.
                    val hasPermission = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
                            PackageManager.PERMISSION_GRANTED
                    Log.w(TAG, "⚠️ POST_NOTIFICATIONS permission: ${if (hasPermission) "GRANTED ✅" else "DENIED ❌"}")

                    if (!hasPermission) {
                        Log.e(TAG, "❌❌❌ CRITICAL: POST_NOTIFICATIONS permission DENIED!")
                    }
                }

                // START resets both fields from the extras. A missing status becomes CONNECTING,
                // which starts no scan below.
                currentDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: "기기"
                currentStatus = intent.getStringExtra(EXTRA_STATUS) ?: STATUS_CONNECTING

                // MAC 주소 추출 (Intent에서 또는 저장소에서)
                val macFromIntent = intent.getStringExtra(EXTRA_MAC_ADDRESS)
                if (macFromIntent != null) {
                    targetMacAddress = macFromIntent.uppercase()
                    Log.i(TAG, "📍 Target MAC address set: $targetMacAddress")
                } else {
                    // Falls back to the current saved value, which may itself be null;
                    // startScanningWithRetry then returns without scanning.
                    targetMacAddress = macAddressRepository.selectedMacAddress.value?.uppercase()
                    Log.i(TAG, "📍 Using saved MAC address: $targetMacAddress")
                }

                val message = getStatusMessage(currentDeviceName, currentStatus)
                Log.i(TAG, "🚀 Starting foreground service for: $currentDeviceName (status: $currentStatus, MAC: $targetMacAddress)")
                // The notification is posted before any scan starts. startScanningWithRetry then
                // replaces it with the SCANNING text.
                startForeground(NOTIFICATION_ID, createNotification(message, currentStatus))

                // 연결 끊김/실패 상태로 시작하면 스캔 시작
                if (currentStatus == STATUS_DISCONNECTED || currentStatus == STATUS_FAILED) {
                    startScanningWithRetry()
                }
            }
            // stopScanning cancels the retry job so no delayed retry fires after the stop. The
            // rest of the cleanup happens in onDestroy.
            ACTION_STOP -> {
                Log.i(TAG, "🛑 Stopping foreground service")
                stopScanning()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            ACTION_UPDATE -> {
                // A missing status falls back to CONNECTING, unlike the name, which keeps its
                // previous value. The MAC changes only when the extra is present.
                currentStatus = intent.getStringExtra(EXTRA_STATUS) ?: STATUS_CONNECTING
                currentDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: currentDeviceName
                intent.getStringExtra(EXTRA_MAC_ADDRESS)?.uppercase()?.let { targetMacAddress = it }

                Log.i(TAG, "🔄 Updating notification - Device: $currentDeviceName, Status: $currentStatus")

                // 상태에 따른 스캔 시작/중지
                when (currentStatus) {
                    // startScanningWithRetry rewrites currentStatus to STATUS_SCANNING through
                    // updateNotification when it actually starts a scan.
                    STATUS_DISCONNECTED, STATUS_FAILED -> {
                        Log.i(TAG, "🔍 Disconnected/Failed - starting scan for reconnection")
                        startScanningWithRetry()
                    }
                    STATUS_CONNECTED -> {
                        Log.i(TAG, "✅ Connected - stopping scan")
                        stopScanning()
                    }
                    STATUS_CONNECTING, STATUS_BONDING -> {
                        stopScanning()
                    }
                }

                // Reads currentStatus after the branch above. Example: an UPDATE with DISCONNECTED
                // and a target MAC starts a scan, so the message reads scanning. With no target it
                // returns early, so the message stays at disconnected.
                val message = getStatusMessage(currentDeviceName, currentStatus)
                Log.i(TAG, "📱 Notification message: $message")
                // notificationManager is null after onDestroy, so a late update posts nothing.
                notificationManager?.notify(NOTIFICATION_ID, createNotification(message, currentStatus))
            }
        }

        // START_STICKY: 시스템이 서비스를 죽이면 자동으로 재시작
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Handle app being swiped away from recent apps
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        // Decides whether the service should come back after the app is swiped away from recents:
        // it restarts when a target MAC or companion-associated devices exist, and otherwise
        // stops.
        super.onTaskRemoved(rootIntent)
        Log.i(TAG, "📴 Task removed (app swiped away)")

        // Only restart if a target MAC address or CDM associated devices exist
        val hasMacAddress = targetMacAddress != null
        // The helper is asked for associations only on API 26 and up, and only when it reports
        // itself available; otherwise there are none.
        val companionHelper = CompanionDeviceHelper(applicationContext)
        val hasCdmDevices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                companionHelper.isAvailable()) {
            val associatedDevices = companionHelper.getAssociatedDevices()
            Log.i(TAG, "CDM associated devices: ${associatedDevices.size}")
            associatedDevices.isNotEmpty()
        } else {
            false
        }

        if (hasMacAddress || hasCdmDevices) {
            Log.i(TAG, "🔄 Restarting service (MAC: $targetMacAddress, CDM: $hasCdmDevices)")

            // The restart carries the current name, status and MAC through ACTION_START. It
            // therefore rescans only if the status at that moment is DISCONNECTED or FAILED.
            val restartIntent = Intent(applicationContext, BluetoothForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_DEVICE_NAME, currentDeviceName)
                putExtra(EXTRA_STATUS, currentStatus)
                if (targetMacAddress != null) {
                    putExtra(EXTRA_MAC_ADDRESS, targetMacAddress)
                }
            }

            // PendingIntent를 사용하여 서비스 재시작
            val pendingIntent = PendingIntent.getService(
                applicationContext,
                0,
                restartIntent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            try {
                // If sending the one-shot PendingIntent throws, the service is started directly
                // instead.
                pendingIntent.send()
                Log.i(TAG, "✅ Service restart scheduled")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Failed to restart service", e)
                // Fallback: 즉시 시도
                try {
                    // On API 26 and up a background start must go through startForegroundService.
                    // The ACTION_START branch satisfies this by calling startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(restartIntent)
                    } else {
                        startService(restartIntent)
                    }
                    Log.i(TAG, "✅ Service restarted directly")
                } catch (ex: Exception) {
                    Log.e(TAG, "❌ Failed to restart service directly", ex)
                }
            }
        } else {
            Log.i(TAG, "No MAC address or CDM devices - allowing service to stop")
            // Nothing to reconnect to, so the service ends itself instead of lingering.
            stopSelf()
        }
    }

    /**
     * Channels exist only from API 26, so older versions post to CHANNEL_ID without one.
     */
    private fun createNotificationChannel() {
        // Build.VERSION_CODES.O 는 API 26 (안드로이드 8.0 Oreo) 을 의미합니다.
        // 안드로이드 8.0 미만 버전에서는 NotificationChannel 기능이 존재하지 않습니다.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "블루투스 연결",
                // IMPORTANCE_LOW: 소리가 없고 상태 표시줄에도 잘 보이지 않지만, 빠른 설정에서는 확인 가능
                // 조용하고 부드러운 알림 제공
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "블루투스 기기 연결 상태를 표시합니다"
                setShowBadge(false)
            }

            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Rebuilt on every status change; the PendingIntent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so each rebuild reuses the same one.
     */
    private fun createNotification(message: String, status: String): Notification {
        // MainActivity 를 실행하기 위한 인텐트 생성
        val intent = Intent(this, MainActivity::class.java).apply {
            // Tapping the notification clears any existing task and starts MainActivity in a fresh
            // one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        // decides what happens when the user taps on the notification,
        // by setting the contentIntent property, which is a PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,          // requestCode
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // 이미 존재하는 PendingIntent가 업데이트 되도록 FLAG_UPDATE_CURRENT 플래그를 지정
        )


        // Select icon based on status
        val icon = when (status) {
            // CONNECTING and BONDING share the Bluetooth icon, and so does any unknown status.
            // DISCONNECTED and FAILED share the error icon.
            STATUS_SCANNING -> android.R.drawable.stat_notify_sync
            STATUS_CONNECTING -> android.R.drawable.stat_sys_data_bluetooth
            STATUS_BONDING -> android.R.drawable.stat_sys_data_bluetooth
            STATUS_CONNECTED -> android.R.drawable.stat_sys_upload_done
            STATUS_DISCONNECTED -> android.R.drawable.stat_notify_error
            STATUS_FAILED -> android.R.drawable.stat_notify_error
            else -> android.R.drawable.stat_sys_data_bluetooth
        }

        // 사용자가 확인하기 쉬운 읽기 쉬운 알림 설정
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("블루투스 연결")
            .setContentText(message)
            .setSmallIcon(icon)
            .setContentIntent(pendingIntent) // 알림 탭 시 MainActivity 실행
            .setOngoing(true) // 사용자가 알림을 스와이프하여 제거할 수 없음 (ONGOING)
            .setAutoCancel(false)   // 사용자 탭 시 자동으로 사라지지 않음
            .setPriority(NotificationCompat.PRIORITY_LOW) // 백그라운드에서 통지를 표시하는 중요도 설정 (그러나 체계에서 조율 가능)
            .setCategory(NotificationCompat.CATEGORY_SERVICE) // CATEGORY_SERVICE 카테고리 설정 (백그라운드 서비스임을 나타냄)
            .build()
        // Notification 상태가 업데이트 될 때 마다
        // createNotification() 으로 새로운 Notification 이 만들어져 notify() 로 업데이트 된다.
    }

    /**
     * stopScanning runs before the scope is cancelled so the scan itself is stopped, not just the
     * retry. The listener is cleared so the repository no longer calls into this service. Nulling
     * the manager turns any later notify into a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy - Service destroyed")
        stopScanning()
        connectionObserverJob?.cancel()
        connectionObserverJob = null
        serviceScope.cancel()
        bleScanRepository.setOnDeviceFoundListener(null)
        notificationManager = null
    }

    /**
     * Starts a scan for the target and schedules a check after a fixed delay. Each call, including
     * retries, goes through the three guards below.
     */
    private fun startScanningWithRetry() {
        val targetMac = targetMacAddress
        if (targetMac == null) {
            Log.w(TAG, "⚠️ Cannot start scan - no target MAC address")
            return
        }

        // Because of this guard, a retry continues the chain only if the scan has ended by then.
        // If isScanning() still reports true, the call returns without scheduling another retry.
        if (bleScanRepository.isScanning()) {
            Log.d(TAG, "Already scanning, ignoring")
            return
        }

        if (bleConnectionRepository.connectionState.value == BluetoothProfile.STATE_CONNECTED) {
            Log.d(TAG, "Already connected, ignoring scan request")
            return
        }

        Log.i(TAG, "🔍 Starting BLE scan for MAC: $targetMac")
        bleScanRepository.startScan(targetMac)
        updateNotification(STATUS_SCANNING)

        // 재시도 타임아웃 설정
        scanRetryJob?.cancel()
        scanRetryJob = serviceScope.launch {
            // After 17000 ms it checks the connection again; a cancel from stopScanning or
            // onDestroy ends the wait before the check.
            delay(17000)

            // Example: the scan finishes at 10 s without a connection. At 17 s the state is not
            // connected, so a new scan and a new 17 s timer start.
            if (bleConnectionRepository.connectionState.value != BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "🔄 Scan timeout - retrying...")
                startScanningWithRetry() // 재시도
            }
        }
    }

    /**
     * The retry job is cancelled first so a pending retry cannot restart the scan. Calling this
     * while idle only clears the job.
     */
    private fun stopScanning() {
        scanRetryJob?.cancel()
        scanRetryJob = null

        if (bleScanRepository.isScanning()) {
            Log.i(TAG, "🛑 Stopping BLE scan")
            bleScanRepository.stopScan()
        }
    }

    /**
     * Also writes currentStatus, which the connection collector and the next UPDATE message read.
     */
    private fun updateNotification(status: String) {
        currentStatus = status
        val message = getStatusMessage(currentDeviceName, status)
        notificationManager?.notify(NOTIFICATION_ID, createNotification(message, status))
    }

    /**
     * An unknown status gets the same text as CONNECTING. Example: ("Sensor", STATUS_CONNECTED)
     * gives the connected text with a check mark and the name.
     */
    private fun getStatusMessage(deviceName: String, status: String): String {
        return when (status) {
            STATUS_SCANNING -> "🔍 $deviceName 검색 중..."
            STATUS_CONNECTING -> "$deviceName 연결 중..."
            STATUS_BONDING -> "$deviceName 페어링 중..."
            STATUS_CONNECTED -> "✅ $deviceName 연결됨"
            STATUS_DISCONNECTED -> "$deviceName 연결 끊김 - 재검색 중..."
            STATUS_FAILED -> "$deviceName 연결 실패 - 재검색 중..."
            else -> "$deviceName 연결 중..."
        }
    }
}
