/*
 * Draws a full-width column of controls for a Bluetooth scan-and-connect screen: a
 * battery-optimization button, one action button chosen from the connection state and scan flag,
 * and a fixed caption. It holds no state of its own. Every value comes in as a parameter, and each
 * click is handed to a callback supplied by the caller. The caller must pass new connectionState
 * or isScanning values after acting, or the same button stays on screen.
 */
package com.example.mybluetoothsample.presentation.components

import android.bluetooth.BluetoothProfile
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.example.mybluetoothsample.presentation.theme.ComponentSize
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography
import com.example.mybluetoothsample.presentation.theme.Radius
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * connectionState is compared against BluetoothProfile constants. Any other value, such as
 * STATE_DISCONNECTED or STATE_DISCONNECTING, falls through to the scan buttons.
 */
@Composable
fun ControlPanelView(
    connectionState: Int,
    isScanning: Boolean,
    deviceAddress: String?,
    isBatteryOptimizationDisabled: Boolean,
    onBatteryOptimizationClick: () -> Unit,
    onStartScan: () -> Unit,
    onStopScan: () -> Unit,
    onStopConnect: () -> Unit,
    onDisconnect: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first in the chain, so fillMaxWidth and the padding are applied
    // after whatever the caller adds.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.xl, vertical = Spacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 배터리 최적화 버튼
        Button(
            onClick = onBatteryOptimizationClick,
            modifier = Modifier
                .fillMaxWidth()
                .height(ComponentSize.buttonHeight),
            enabled = !isBatteryOptimizationDisabled,
            colors = ButtonDefaults.buttonColors(
                containerColor = MassTagColors.warning,
                disabledContainerColor = MassTagColors.gray300
            ),
            shape = RoundedCornerShape(Radius.lg)
        ) {
            // The button is enabled only while isBatteryOptimizationDisabled is false. The
            // "Background ON" label therefore appears only on the disabled, gray300 button. The
            // white text colour is set explicitly, so it does not change with the enabled state.
            Text(
                text = if (isBatteryOptimizationDisabled) "Background ON" else "Background",
                style = MassTagTypography.button,
                color = Color.White  // Always white text
            )
        }
        
        // Small gap that separates the battery button from the state-dependent action button
        // below.
        Spacer(modifier = Modifier.height(Spacing.sm))
        
        // connectionState is checked before isScanning. For example, connected with isScanning
        // true still shows the disconnect button, so a scan in progress gets no stop button in
        // that case.
        when (connectionState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // CONNECTED: red disconnect button
                Button(
                    onClick = onDisconnect,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ComponentSize.buttonHeight),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MassTagColors.systemRed
                    ),
                    shape = RoundedCornerShape(Radius.lg)
                ) {
                    DisconnectText()
                }
            }
            // Shares its red colour with the connected case; the two branches differ only in which
            // callback runs.
            BluetoothProfile.STATE_CONNECTING -> {
                // CONNECTING: red button to stop connecting
                Button(
                    onClick = onStopConnect,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(ComponentSize.buttonHeight),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MassTagColors.systemRed
                    ),
                    shape = RoundedCornerShape(Radius.lg)
                ) {
                    StopConnectingText()
                }
            }
            else -> {
                // SCANNING/IDLE: Scan
                if (isScanning) {
                    // The stop-scan button has no enabled condition, so it works even when
                    // deviceAddress is null.
                    Button(
                        onClick = onStopScan,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(ComponentSize.buttonHeight),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MassTagColors.gray800
                        ),
                        shape = RoundedCornerShape(Radius.lg)
                    ) {
                        StopScanningText()
                    }
                } else {
                    // Starting a scan needs a target address. With deviceAddress null the button
                    // is disabled and shows gray300; with any non-null address it is enabled on
                    // gray900.
                    Button(
                        onClick = onStartScan,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(ComponentSize.buttonHeight),
                        enabled = deviceAddress != null,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MassTagColors.gray900,
                            disabledContainerColor = MassTagColors.gray300
                        ),
                        shape = RoundedCornerShape(Radius.lg)
                    ) {
                        StartScanningText()
                    }
                }
            }
        }
        
        // Same small gap as above the action button, which keeps the spacing around it even.
        Spacer(modifier = Modifier.height(Spacing.sm))
        
        // The caption is fixed text. It shows in every connection state and does not depend on any
        // parameter.
        Text(
            text = "Auto-connect enabled",
            style = MassTagTypography.caption,
            color = MassTagColors.gray400
        )
        
        // Bottom spacing
        Spacer(modifier = Modifier.height(Spacing.lg))
    }
}
