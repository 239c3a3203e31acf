package com.example.mybluetoothsample.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography

/**
 * Holds the top-bar title and settings icon as vals, so every recomposition passes the same lambda
 * instances. Unchanged references let Compose skip re-running these slots.
 */
internal object ComposableSingletonsMainScreen {
    // Create a stable lambda variable to hold the anonymous function
    val title: @Composable (() -> Unit) = {
        Text(
            text = "TAG BLE Scanner",
            style = MassTagTypography.headline,
            color = MassTagColors.gray900,
        )
    }

    // Create a stable lambda variable to hold the anonymous function
    val settingsIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = "Settings",
            tint = MassTagColors.gray700,
        )
    }
}
