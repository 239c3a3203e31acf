/*
 * Defines the sp text styles the screens reuse, from the 11 sp caption2 up to the 22 sp headline.
 * Only size, weight and family are set, so colour and line height stay unspecified in every style.
 */
package com.example.mybluetoothsample.presentation.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Text styles of the screens. mono and monoLarge use the system monospace family for MAC
 * addresses and UUIDs.
 */
object MassTagTypography {
    val headline = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    val subheadline = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Medium)
    val body = TextStyle(fontSize = 15.sp)
    val caption = TextStyle(fontSize = 13.sp)
    val caption2 = TextStyle(fontSize = 11.sp)
    val button = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    val mono = TextStyle(fontSize = 15.sp, fontFamily = FontFamily.Monospace)
    /**
     * Matches headline's 22 sp and SemiBold, differing only in the monospace family.
     */
    val monoLarge = TextStyle(fontSize = 22.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold)
}
