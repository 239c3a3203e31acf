/*
 * Draws the fixed white label "Stop Connecting" in the shared button text style; the RowScope
 * receiver restricts calls to a Row, such as a Button's content.
 */
package com.example.mybluetoothsample.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.mybluetoothsample.presentation.theme.MassTagTypography

@Composable
fun RowScope.StopConnectingText() {
    Text(
        "Stop Connecting",
        color = Color.White,
        style = MassTagTypography.button
    )
}
