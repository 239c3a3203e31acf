/*
 * Routes the caller's Bluetooth state and event handlers into a two-destination Compose navigation
 * graph, the main screen and the target device settings screen. No state is held here: every value
 * and callback passes straight through, so the caller owns all state, and each recomposition with
 * new values reaches whichever destination is showing. Saved MAC addresses go only to the settings
 * screen, while scan and connection data go only to the main screen; the selected address reaches
 * both.
 */
package com.example.mybluetoothsample.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.presentation.screens.MainScreen
import com.example.mybluetoothsample.presentation.screens.TargetDeviceSettingsScreen

/**
 * アプリケーションのナビゲーションをホストするComposable。
 *
 * この関数は[NavHost]を使用して、アプリケーションの全画面のルートとコンポーザブルのマッピングを定義します。
 *
 * @param navController ナビゲーションを制御するための[NavHostController]。
 * @param isBatteryOptimizationDisabled バッテリー最適化が無効かどうか。
 * @param connectionState Bluetooth接続の状態。
 * @param connectedDeviceMac 接続されているデバイスのMACアドレス。
 * @param connectionStep 接続の現在のステップ。
 * @param selectedMacAddress 現在選択されているMACアドレス。
 * @param savedMacAddresses 保存されているMACアドレスのリスト。
 * @param isCdmRegistered デバイスが関連付けられているかどうか。
 * @param isScanning スキャン中かどうか。
 * @param scannedDevices スキャンで検出されたデバイスのリスト。
 * @param onBatteryOptimizationClick バッテリー最適化の操作時に呼ばれるラムダ。
 * @param onStartScan スキャン開始を要求するラムダ。
 * @param onStopScan スキャン停止を要求するラムダ。
 * @param onStopConnect 接続試行の中断を要求するラムダ。
 * @param onDisconnect 切断を要求するラムダ。
 * @param onDeviceConnect 特定のデバイスへの接続を要求するラムダ。
 * @param onSelectMacAddress アクティブなMACアドレスの選択を要求するラムダ。
 * @param onAddMacAddress 新しいMACアドレスを追加するラムダ。
 * @param onDeleteMacAddress 既存のMACアドレスを削除するラムダ。
 */
@Composable
fun AppNavigation(
    navController: NavHostController,
    isBatteryOptimizationDisabled: Boolean,
    connectionState: Int,
    connectedDeviceMac: String?,
    connectionStep: ConnectionStep,
    selectedMacAddress: String?,
    savedMacAddresses: List<String>,
    isCdmRegistered: Boolean,
    isScanning: Boolean,
    scannedDevices: List<BleDevice>,
    onBatteryOptimizationClick: () -> Unit,
    onStartScan: () -> Unit,
    onStopScan: () -> Unit,
    onStopConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onDeviceConnect: (BleDevice) -> Unit,
    onSelectMacAddress: (String) -> Unit,
    onAddMacAddress: (String) -> Unit,
    onDeleteMacAddress: (String) -> Unit
) {
    // The graph opens on the main route, so main is always at the bottom of the back stack; both
    // destinations register their routes from Screen so these keys match the strings used in
    // navigate calls.
    NavHost(navController = navController, startDestination = Screen.Main.route) {
        // MainScreen
        composable(Screen.Main.route) {
            // TargetDeviceSettingsScreenへの遷移ラムダ
            val onNavigateToSettings: () -> Unit = remember(navController) {
                { navController.navigate(Screen.TargetDeviceSettings.route) }
            }

            // The settings lambda is remembered with navController as its key, so MainScreen
            // receives the same function instance across recompositions, and a new one only when
            // the controller changes.
            MainScreen(
                // 状態の受け渡し
                isBatteryOptimizationDisabled = isBatteryOptimizationDisabled,
                connectionState = connectionState,
                connectedDeviceMac = connectedDeviceMac,
                connectionStep = connectionStep,
                selectedMacAddress = selectedMacAddress,
                isCdmRegistered = isCdmRegistered,
                isScanning = isScanning,
                scannedDevices = scannedDevices,

                // イベントハンドラの受け渡し
                onBatteryOptimizationClick = onBatteryOptimizationClick,
                onStartScan = onStartScan,
                onStopScan = onStopScan,
                onStopConnect = onStopConnect,
                onDisconnect = onDisconnect,
                onDeviceConnect = onDeviceConnect,
                onNavigateToSettings = onNavigateToSettings
            )
        }

        // TargetDeviceSettingsScreen
        composable(Screen.TargetDeviceSettings.route) {
            // MainScreenへの戻るラムダ
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }

            // onBack pops the back stack, which returns to main because settings is only reached
            // by navigating from main; since selectedMacAddress is shared, a selection made here
            // shows on main once the caller updates it.
            TargetDeviceSettingsScreen(
                selectedMacAddress = selectedMacAddress,
                savedMacAddresses = savedMacAddresses,
                onSelectMacAddress = onSelectMacAddress,
                onAddMacAddress = onAddMacAddress,
                onDeleteMacAddress = onDeleteMacAddress,
                onNavigateBack = onBack
            )
        }
    }
}
