/*
 * Renders one BLE scan result as a tappable list row. The first line shows the name and the raw
 * RSSI, the second shows a signal-quality label and an optional battery level, and an arrow icon
 * trails the row. The two private helpers each map the same rssi, one to a color and one to a
 * label. The whole padded row forwards taps to the caller's onClick.
 */
package com.example.mybluetoothsample.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.presentation.theme.ComponentSize
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * The row is stateless and everything shown comes from device; the caller's modifier goes first in
 * the chain, so it wraps outside the built-in width, click and padding.
 */
@Composable
fun DeviceRowView(
    device: BleDevice,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.md, vertical = Spacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Left side: Device info
        Column(
            modifier = Modifier.weight(1f)
        ) {
            // The name takes weight(1f), so a long name is limited to the space left over and the
            // dBm text keeps its full width.
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = device.name,
                    style = MassTagTypography.subheadline.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MassTagColors.gray900,
                    modifier = Modifier.weight(1f)
                )
                
                Spacer(modifier = Modifier.width(Spacing.sm))
                
                // Shows the raw reading unchanged, for example an rssi of -62 becomes "-62 dBm".
                Text(
                    text = "${device.rssi} dBm",
                    style = MassTagTypography.caption,
                    color = MassTagColors.gray500
                )
            }
            
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Signal strength indicator
                Text(
                    text = "· ",
                    style = MassTagTypography.caption,
                    color = getSignalColor(device.rssi)
                )
                // The label and the dot share getSignalColor, so for -62 both show "Good" in the
                // warning color.
                Text(
                    text = getSignalStrengthText(device.rssi),
                    style = MassTagTypography.caption,
                    color = getSignalColor(device.rssi)
                )
                
                // When batteryLevel is null, both the spacer and the battery text are left out.
                device.batteryLevel?.let { batteryLevel ->
                    Spacer(modifier = Modifier.width(Spacing.md))
                    // The check is strictly greater than 20, so 20% uses the error color and 21%
                    // uses success.
                    Text(
                        text = "🔋 ${batteryLevel}%",
                        style = MassTagTypography.caption,
                        color = if (batteryLevel > 20) MassTagColors.success else MassTagColors.error
                    )
                }
            }
        }
        
        // Right side: Navigation indicator
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = "Select",
            modifier = Modifier.size(ComponentSize.iconSize),
            tint = MassTagColors.gray300
        )
    }
}

/**
 * The comparisons are strict, so -50 falls to warning. There are only three color bands, so -80 is
 * drawn in the error color even though its label reads "Fair".
 */
private fun getSignalColor(rssi: Int): Color {
    return when {
        rssi > -50 -> MassTagColors.success
        rssi > -70 -> MassTagColors.warning
        else -> MassTagColors.error
    }
}

/**
 * There are four bands: above -50, above -70, above -85, and anything lower, such as -90, which
 * reads "Weak".
 */
private fun getSignalStrengthText(rssi: Int): String {
    return when {
        rssi > -50 -> "Excellent"
        rssi > -70 -> "Good"
        rssi > -85 -> "Fair"
        else -> "Weak"
    }
}
