/*
 * Shows BLE devices as tappable rows separated by dividers, or a centered placeholder when the
 * list is empty, and passes each tapped device back to the caller.
 */
package com.example.mybluetoothsample.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography

@Composable
fun DeviceListView(
    devices: List<BleDevice>,
    onDeviceClick: (BleDevice) -> Unit,
    modifier: Modifier = Modifier
) {
    // An empty list fills all available space so the message sits centered, while a non-empty list
    // fills only the width.
    if (devices.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "No devices found",
                style = MassTagTypography.body,
                color = MassTagColors.gray400
            )
        }
    } else {
        Column(modifier = modifier.fillMaxWidth()) {
            // Each row, including the last, is followed by a divider, and each click lambda
            // captures its own device.
            devices.forEach { device ->
                DeviceRowView(
                    device = device,
                    onClick = { onDeviceClick(device) }
                )
                HorizontalDivider(
                    color = MassTagColors.gray100
                )
            }
        }
    }
}
