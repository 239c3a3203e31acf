package com.example.mybluetoothsample.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * Each slot's content is built once and kept in a val, so callers always receive the same lambda
 * instance and Compose can skip it when nothing else changes. addButtonContent has a RowScope
 * receiver, so it only fits slots that lay content out in a Row. Its Spacer keeps Spacing.xs between
 * the Add icon and label. Delete is tinted primary500, unlike the gray700 Back icon.
 */
internal object ComposableSingletonsTargetDeviceSettingsScreen {
    // Create a stable lambda variable to hold the anonymous function
    val title: @Composable (() -> Unit) = {
        Text(
            text = "Target Devices",
            style = MassTagTypography.headline,
            color = MassTagColors.gray900,
        )
    }

    // Create a stable lambda variable to hold the anonymous function
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MassTagColors.gray700,
        )
    }

    // Create a stable lambda variable to hold the anonymous function
    val macPlaceholder: @Composable (() -> Unit) = {
        Text(
            text = "A1B2C3D4E5F6",
            style = MassTagTypography.mono,
            color = MassTagColors.gray400,
        )
    }

    // Create a stable lambda variable to hold the anonymous function
    val addButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Default.Add, contentDescription = "Add", tint = Color.White)
        Spacer(modifier = Modifier.width(Spacing.xs))
        Text(text = "Add", color = Color.White, style = MassTagTypography.caption)
    }

    // Create a stable lambda variable to hold the anonymous function
    val deleteIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            tint = MassTagColors.primary500,
        )
    }
}
