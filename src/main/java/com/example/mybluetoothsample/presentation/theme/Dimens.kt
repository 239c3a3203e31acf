/*
 * Shared dp scales for gaps, corner radii and fixed component sizes; DSCard, for one, takes
 * Spacing.lg padding and Radius.lg corners.
 */
package com.example.mybluetoothsample.presentation.theme

import androidx.compose.ui.unit.dp

object Spacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
}

object Radius {
    val sm = 6.dp
    val md = 10.dp
    val lg = 14.dp
}

object ComponentSize {
    val buttonHeight = 52.dp
    val iconSize = 24.dp
    val cardIconSize = 40.dp
    val statusDotSize = 10.dp
}
