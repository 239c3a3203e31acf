package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.example.mybluetoothsample.presentation.navigation.AppNavigation

@Composable
fun BluetoothSampleTheme(
    content: @Composable () -> Unit,
) {
    // Always uses the light color scheme, even when the system is in dark mode.
    MaterialTheme(colorScheme = lightColorScheme(), content = content)
}

@Composable
fun BluetoothAppContent(
    viewModel: MainViewModel,
    onBatteryOptimizationClick: () -> Unit,
    isScanning: Boolean,
    onStartScan: () -> Unit,
    onCdmDialogRequest: (BluetoothDevice) -> Unit,
) {
    // remember keeps the same controller across recompositions, so navigation state survives them.
    val navController: NavHostController = rememberNavController()

    // These flows are collected only while the lifecycle is at least STARTED. A new value from any
    // of them recomposes this function.
    val scanResult by viewModel.connectionState.collectAsStateWithLifecycle()
    val connectedDevice by viewModel.connectedDeviceMac.collectAsStateWithLifecycle()
    val connectionStep by viewModel.connectionStep.collectAsStateWithLifecycle()
    val macAddressList by viewModel.savedMacAddresses.collectAsStateWithLifecycle()
    val selectedMacAddress by viewModel.selectedMacAddress.collectAsStateWithLifecycle()
    val devices by viewModel.devices.collectAsStateWithLifecycle()
    val isCdmConnected by viewModel.isConnectedDeviceCdmRegistered.collectAsStateWithLifecycle()

    // UI 상태: 쿨다운 (스캔 시작 후 일정 시간 동안 true)
    var isCooldownActive by remember { mutableStateOf(false) }

    // 다이얼로그 요청 수신
    LaunchedEffect(Unit) {
        // ViewModel의 다이얼로그 요청 수신
        viewModel.cdmDialogRequest.collect { device ->
            Log.i("MainActivity", "CDM dialog request received for: ${device.address}")
            // LaunchedEffect(Unit) starts this collector once and keeps it for as long as this
            // composable stays in composition, so recomposition never adds a second collector.
            // Each device the ViewModel emits is passed on to the caller.
            onCdmDialogRequest(device)
        }
    }

    // NavHostController를 통해 화면 이동 구성
    AppNavigation(
        navController = navController,

        // 연결 상태 변수
        isScanning = isScanning,
        connectionState = scanResult,
        connectedDevice = connectedDevice,
        connectionStep = connectionStep,
        selectedMacAddress = selectedMacAddress,
        savedMacAddress = macAddressList,
        isCdmConnected = isCdmConnected,
        
        // 쿨다운 상태 전달
        isCooldownActive = isCooldownActive,

        // 디바이스 리스트
        devices = devices,

        // 배터리 최적화 설정 열기
        onOpenBatteryOptimizationSettings = onBatteryOptimizationClick,
        
        // 이벤트 콜백
        // 스캔 > 쿨다운 시작
        onStartScan = {
            isCooldownActive = true // 쿨다운 시작
            onStartScan() // 스캔 시작
            // 12초 후 쿨다운 해제
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // Runs on the main looper 12000 ms after this scan start, so the cooldown flag is
                // always written on the UI thread.
                isCooldownActive = false
            }, 12000L)

        },

        // 스캔 중지 > 쿨다운 해제
        onStopScan = {
            isCooldownActive = false
        },

        // 블루투스 chip 연결 중지 > 쿨다운 해제
        onStopConnectChip = {
            viewModel.stopConnect()
            isCooldownActive = false
        },

        // CDM 연결 해제
        onStopConnectCDM = {
            viewModel.disconnectCdmDevice()
        },
        
        // 디바이스 연결 시도 (리스트에서 선택)
        onConnectDevice = { bleDevice ->
            Log.i("MainActivity", "Device connect: ${bleDevice.device.address}")
            viewModel.connectToDevice(bleDevice.device)
        },

        onSelectMac = { mac -> viewModel.selectMacAddress(mac) },
        onSaveMac = { mac -> viewModel.saveMacAddress(mac)  },
        onDeleteMac = { mac -> viewModel.deleteMacAddress(mac) }
        )
}
