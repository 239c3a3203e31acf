/*
 * Draws the provisioning status header and a device info card in Compose. StatusHeaderView maps a
 * ConnectionStep through getStatusInfo to a dot color and a label, then shows the MAC reformatted
 * by formatMacDisplay, or a placeholder when there is none. ConnectedDeviceCard picks one of two
 * DeviceInfoCard overloads: the BleDevice one when a device is present, otherwise the MAC-only
 * one, and it draws nothing when both are null. Both overloads share the same header row, the
 * CdmTag chip and the DeviceInfoRow layout. Both show a shortened service UUID derived from a MAC
 * by MassTagUuidConverter, falling back to the raw address if the conversion throws.
 */
package com.example.mybluetoothsample.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.presentation.theme.ComponentSize
import com.example.mybluetoothsample.presentation.theme.ConnectionStateColors
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography
import com.example.mybluetoothsample.presentation.theme.Radius
import com.example.mybluetoothsample.presentation.theme.Spacing
import com.example.mybluetoothsample.util.MassTagUuidConverter

/**
 * 配网状态头部视图
 *
 * 1. 显示连接状态指示点、状态文字和格式化后的 MAC 地址
 * 2. 底部有一条分隔线
 * 3. 靠左对齐
 */
@Composable
fun StatusHeaderView(
    connectionStep: ConnectionStep,
    mac: String?,
    modifier: Modifier = Modifier,
) {
    // The color and text are recomputed from connectionStep on every recomposition, so the header
    // always follows the current step with no stored state.
    val (statusColor, statusText) = getStatusInfo(connectionStep)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.xl, vertical = Spacing.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 状态指示点 + 状态文字
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clip comes before the background so the status color fills only the circle and
            // not the square bounds.
            Box(
                modifier = Modifier
                    .size(ComponentSize.statusDotSize)
                    .clip(CircleShape)
                    .background(statusColor),
            )
            Spacer(modifier = Modifier.width(Spacing.sm))
            Text(
                text = statusText,
                style = MassTagTypography.caption,
                color = MassTagColors.gray500,
            )
        }

        Spacer(modifier = Modifier.height(Spacing.xs))

        // 格式化后的 MAC 大号等宽字体
        if (mac != null) {
            // Separators are normalised, so an input of "aa-bb-cc-dd-ee-ff" is shown as
            // "AA:BB:CC:DD:EE:FF".
            Text(
                text = formatMacDisplay(mac),
                style = MassTagTypography.monoLarge,
                color = MassTagColors.gray900,
            )
        } else {
            // The lighter gray400 sets the placeholder apart from a real address, which uses
            // gray900.
            Text(
                text = "No target selected",
                style = MassTagTypography.monoLarge,
                color = MassTagColors.gray400,
            )
        }

        Spacer(modifier = Modifier.height(Spacing.lg))

        // 底部分隔线
        HorizontalDivider(color = MassTagColors.gray200)
    }
}

/**
 * 连接设备卡片
 * 显示已选择或已连接设备的信息
 *
 * 设备和 MAC 都为空时不显示
 */
@Composable
fun ConnectedDeviceCard(
    mac: String?,
    device: BleDevice?,
    isCdmRegistered: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // A device takes precedence when both arguments are given; the mac argument is then ignored,
    // and the UUID comes from the device's own address.
    if (device != null) {
        DeviceInfoCard(
            device = device,
            isCdmRegistered = isCdmRegistered,
            modifier = modifier,
        )
    } else if (mac != null) {
        DeviceInfoCard(
            mac = mac,
            isCdmRegistered = isCdmRegistered,
            modifier = modifier,
        )
    }
}

/**
 * 根据连接状态返回对应的颜色和文字
 */
private fun getStatusInfo(connectionStep: ConnectionStep): Pair<Color, String> {
    // The when has no else branch, so it must cover every ConnectionStep value, and a new value
    // needs a branch here. The three in-progress steps share the connecting color and differ only
    // in their text.
    return when (connectionStep) {
        ConnectionStep.DISCONNECTED ->
            ConnectionStateColors.disconnected to "Disconnected"
        ConnectionStep.CONNECTING ->
            ConnectionStateColors.connecting to "Connecting..."
        ConnectionStep.DISCOVERING_SERVICES ->
            ConnectionStateColors.connecting to "Discovering Services..."
        ConnectionStep.AUTHENTICATING ->
            ConnectionStateColors.connecting to "Authenticating..."
        ConnectionStep.COMPLETED ->
            ConnectionStateColors.connected to "Completed"
    }
}

/**
 * CDM 标签 Chip
 */
@Composable
private fun CdmTag() {
    // The chip background is the success color at 10% alpha, while the text uses the full success
    // color.
    Box(
        modifier = Modifier
            .background(
                MassTagColors.success.copy(alpha = 0.1f),
                RoundedCornerShape(Radius.sm),
            )
            .padding(horizontal = Spacing.sm, vertical = Spacing.xs),
    ) {
        Text(
            text = "CDM",
            style = MassTagTypography.caption2,
            color = MassTagColors.success,
        )
    }
}

/**
 * 设备信息卡片（简化版）
 * 仅显示从 MAC 推导的基本信息
 */
@Composable
private fun DeviceInfoCard(
    mac: String,
    isCdmRegistered: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Only colons are stripped, so "AA:BB:CC:DD:EE:FF" becomes "mass-aabbccddeeff", but a
    // hyphenated MAC would keep its hyphens in the name.
    val deviceName = "mass-${mac.lowercase().replace(":", "")}"
    // take(11) keeps the first 11 characters of the uppercased string. If the result prints in the
    // standard UUID form, that is the first eight hex digits, the hyphen and two more digits,
    // followed by "...".
    val serviceUuid = try {
        MassTagUuidConverter.convertMacToServiceUuid(mac).toString().uppercase().take(11) + "..."
    } catch (e: Exception) {
        // Any exception from the conversion is caught, and the full MAC is shown untruncated in
        // the UUID row.
        mac
    }

    DSCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 圆角图标容器 primary50 背景
            Box(
                modifier = Modifier
                    .size(ComponentSize.cardIconSize)
                    .background(MassTagColors.primary50, RoundedCornerShape(Radius.sm)),
                contentAlignment = Alignment.Center,
            ) {
                // 无线电波图标用文字替代
                Text(
                    text = "((•))",
                    style = MassTagTypography.caption2,
                    color = MassTagColors.primary500,
                )
            }
            Spacer(modifier = Modifier.width(Spacing.md))
            // 设备名 + CDM 标签
            Text(
                text = "Device",
                style = MassTagTypography.subheadline,
                color = MassTagColors.gray900,
            )
            // The spacer is added only together with the chip, so an unregistered device has no
            // trailing gap.
            if (isCdmRegistered) {
                Spacer(modifier = Modifier.width(Spacing.sm))
                CdmTag()
            }
        }
        Spacer(modifier = Modifier.height(Spacing.md))

        DeviceInfoRow(label = "Name", value = deviceName)
        Spacer(modifier = Modifier.height(Spacing.sm))
        DeviceInfoRow(label = "UUID", value = serviceUuid)
        Spacer(modifier = Modifier.height(Spacing.sm))
        // 信号强度（未知）
        DeviceInfoRow(label = "RSSI", value = "-- dBm")
        Spacer(modifier = Modifier.height(Spacing.sm))
        // 电量标签 + 不可用状态
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Battery",
                style = MassTagTypography.body,
                color = MassTagColors.gray500,
            )
            // This row is built inline rather than with DeviceInfoRow because its value uses
            // gray400 instead of gray900, marking the battery level as unavailable in this
            // MAC-only card.
            Text(
                text = "--",
                style = MassTagTypography.body,
                color = MassTagColors.gray400,
            )
        }
    }
}

/**
 * 设备信息卡片（完整版）
 * 显示设备名称、UUID、RSSI、电量等
 */
@Composable
private fun DeviceInfoCard(
    device: BleDevice,
    isCdmRegistered: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The header row repeats the MAC-only overload exactly, so a layout change there must be
    // mirrored here.
    DSCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 圆角图标容器 primary50 背景
            Box(
                modifier = Modifier
                    .size(ComponentSize.cardIconSize)
                    .background(MassTagColors.primary50, RoundedCornerShape(Radius.sm)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "((•))",
                    style = MassTagTypography.caption2,
                    color = MassTagColors.primary500,
                )
            }
            Spacer(modifier = Modifier.width(Spacing.md))
            // 设备名 + CDM 标签
            Text(
                text = "Device",
                style = MassTagTypography.subheadline,
                color = MassTagColors.gray900,
            )
            if (isCdmRegistered) {
                Spacer(modifier = Modifier.width(Spacing.sm))
                CdmTag()
            }
        }
        Spacer(modifier = Modifier.height(Spacing.md))

        // 设备名称
        DeviceInfoRow(label = "Name", value = device.name)
        Spacer(modifier = Modifier.height(Spacing.sm))

        // UUID
        val serviceUuid = try {
            // The UUID is derived from the device's Bluetooth address, not from the mac argument
            // of ConnectedDeviceCard; on failure the raw address is shown instead.
            MassTagUuidConverter.convertMacToServiceUuid(device.device.address).toString().uppercase().take(11) + "..."
        } catch (e: Exception) {
            device.device.address
        }
        DeviceInfoRow(label = "UUID", value = serviceUuid)
        Spacer(modifier = Modifier.height(Spacing.sm))

        // 信号强度标签
        DeviceInfoRow(label = "RSSI", value = "${device.rssi} dBm")
        // batteryText turns a level of 85 into "85%" and a null level into "--".
        Spacer(modifier = Modifier.height(Spacing.sm))

        // 电量标签 + 值
        val batteryText = device.batteryLevel?.let { "${it}%" } ?: "--"
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Battery",
                style = MassTagTypography.body,
                color = MassTagColors.gray500,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The indicator block is shown only when a level is known. The threshold is
                // strict, so 21 gives green and 20 gives red.
                if (device.batteryLevel != null) {
                    // 电量指示块：高于 20% 为绿色，否则为红色
                    Box(
                        modifier = Modifier
                            .size(width = Spacing.lg, height = Spacing.md)
                            .background(
                                if (device.batteryLevel > 20)
                                    MassTagColors.success
                                else
                                    MassTagColors.error,
                                RoundedCornerShape(Radius.sm),
                            ),
                    )
                    Spacer(modifier = Modifier.width(Spacing.xs))
                }
                // The text is green whenever a level is known, even when the block beside it is
                // red for a low level.
                Text(
                    text = batteryText,
                    style = MassTagTypography.body,
                    color = if (device.batteryLevel != null) {
                        MassTagColors.success
                    } else {
                        MassTagColors.gray400
                    },
                )
            }
        }
    }
}

/**
 * 设备信息行
 * body 字体，灰色标签，深色值
 */
@Composable
private fun DeviceInfoRow(
    label: String,
    value: String,
) {
    // SpaceBetween pushes the label to the left edge and the value to the right; Top alignment
    // keeps both on the first line if a long value wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            style = MassTagTypography.body,
            color = MassTagColors.gray500,
        )
        Text(
            text = value,
            style = MassTagTypography.body,
            color = MassTagColors.gray900,
        )
    }
}

/**
 * 格式化 MAC 地址为显示格式
 * 移除分隔符后若为 12 字符，则重新用冒号分隔，否则原样返回
 */
private fun formatMacDisplay(mac: String): String {
    // Uppercasing and removing both colons and hyphens makes "aa:bb:cc:dd:ee:ff" and
    // "AA-BB-CC-DD-EE-FF" produce the same 12-character string.
    val clean = mac.uppercase().replace(":", "").replace("-", "")
    return if (clean.length == 12) {
        // chunked(2) splits "AABBCCDDEEFF" into six pairs, which are joined into
        // "AA:BB:CC:DD:EE:FF".
        clean.chunked(2).joinToString(":")
    } else {
        // Any other length returns the original input, not the uppercased one, so "ab:cd" is shown
        // unchanged.
        mac
    }
}
