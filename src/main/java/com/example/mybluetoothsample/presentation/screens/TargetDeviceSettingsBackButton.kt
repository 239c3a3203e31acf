package com.example.mybluetoothsample.presentation.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Navigation icon of the target device settings top bar
internal class TargetDeviceSettingsBackButton(
    private val onNavigateBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Reuses the shared back-arrow lambda, so the icon slot instance never changes between
        // recompositions.
        IconButton(
            onClick = onNavigateBack,
            content = ComposableSingletonsTargetDeviceSettingsScreen.backIcon,
        )
    }
}
