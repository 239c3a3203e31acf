/*
 * Renders the main Bluetooth screen as a stateless Compose layout: every value arrives as a
 * parameter and every user action leaves through a callback. A top bar's menu button calls
 * onNavigateToSettings. Below it, a column stacks a status header, a scrollable gray content area
 * and a white footer control panel. The content area looks up the connected device in
 * scannedDevices by MAC. It always shows the connected-device card, and shows the scan list only
 * when no connection MAC is known.
 */
package com.example.mybluetoothsample.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.presentation.components.ConnectedDeviceCard
import com.example.mybluetoothsample.presentation.components.ControlPanelView
import com.example.mybluetoothsample.presentation.components.DeviceListView
import com.example.mybluetoothsample.presentation.components.StatusHeaderView
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * The function keeps no state of its own, so the screen changes only when the caller recomposes it
 * with new values.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    isBatteryOptimizationDisabled: Boolean,
    connectionState: Int,
    connectedDeviceMac: String?,
    connectionStep: ConnectionStep,
    selectedMacAddress: String?,
    isCdmRegistered: Boolean,
    isScanning: Boolean,
    scannedDevices: List<BleDevice>,
    // Action Callbacks
    onBatteryOptimizationClick: () -> Unit,
    onStartScan: () -> Unit,
    onStopScan: () -> Unit,
    onStopConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onDeviceConnect: (BleDevice) -> Unit,
    // Navigation Callback
    onNavigateToSettings: () -> Unit
) {
    // The Scaffold hands paddingValues to its content, and the inner Column applies them so the
    // header starts below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "MyBluetoothSample") },
                // Navigate to Settings
                actions = {
                    IconButton(onClick = onNavigateToSettings) {
                        // The button shows a menu glyph, yet its only action is
                        // onNavigateToSettings. The "Menu" description is what accessibility
                        // services announce.
                        Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White
                )
            )
        },
        containerColor = MassTagColors.gray50 // 全体背景
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color.White),
        ) {
            // The header receives selectedMacAddress rather than connectedDeviceMac. The lookup
            // after it compares MACs ignoring case, so "aa:bb" matches "AA:BB", and a null
            // connectedDeviceMac leaves connectedDevice null for devices with an address.
            StatusHeaderView(connectionStep, selectedMacAddress)
            // スキャン結果 or 接続済みデバイス情報
            val connectedDevice = scannedDevices.find { it.device.address.equals(connectedDeviceMac, ignoreCase = true) }

            // weight(1f) gives this column all height left between header and footer. Because
            // padding comes after verticalScroll, the horizontal inset lies inside the scrolled
            // content.
            Column(
                modifier = Modifier
                    .weight(1f) // ヘッダーとフッターの間の余ったスペースをすべて占有する
                    .background(MassTagColors.gray50) // コンテンツエリア自体はグレー
                    .verticalScroll(
                        rememberScrollState() // スクロール機能を持たせる
                    )
                    .padding(
                        horizontal = Spacing.lg
                    )
            ) {
                // コンテンツ上部のスペース
                Spacer(modifier = Modifier.height(Spacing.md))

                // 1. 接続済みデバイス情報 (一番上)
                ConnectedDeviceCard(
                    mac = connectedDeviceMac,
                    device = connectedDevice,
                    isCdmRegistered = isCdmRegistered
                )

                // 2. 接続済み(or処理中)が確定したら一部GAP
                if (connectedDeviceMac != null || connectedDevice != null) {
                    // connectedDevice is found by matching connectedDeviceMac, so in practice this
                    // gap depends on that MAC. It appears even when the MAC has no match in
                    // scannedDevices.
                    Spacer(modifier = Modifier.height(Spacing.lg))
                }

                // 3. スキャン中のデバイスリスト (下に並ぶ)
                if (connectedDevice == null && connectedDeviceMac == null) {
                    // This condition is the exact opposite of the gap check above. Once a
                    // connection MAC exists, the scan list disappears and taps can no longer reach
                    // onDeviceConnect.
                    DeviceListView(
                        devices = scannedDevices,
                        onDeviceClick = { onDeviceConnect(it)}
                    )

                    // This trailing gap exists only together with the list, keeping the last row
                    // clear of the footer.
                    Spacer(modifier = Modifier.height(Spacing.lg))
                }
            }

            // フッター (ControlPanel)
            Box(modifier = Modifier.background(Color.White)) {
                // The footer sits outside the scrolling column, so it stays visible. Its
                // deviceAddress comes from selectedMacAddress, not connectedDeviceMac.
                ControlPanelView(
                    connectionState = connectionState,
                    isScanning = isScanning,
                    deviceAddress = selectedMacAddress,

                    isBatteryOptimizationDisabled = isBatteryOptimizationDisabled,
                    onBatteryOptimizationClick = onBatteryOptimizationClick,

                    onStartScan = onStartScan,
                    onStopScan = onStopScan,
                    onStopConnect = onStopConnect,
                    onDisconnect = onDisconnect
                )
            }
        }
    }
}
