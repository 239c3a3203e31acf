/*
 * Holds the fixed colour values the screens draw with: a grey scale, primary shades and status
 * colours. ConnectionStateColors maps each connection state onto one of them rather than defining
 * new values.
 */
package com.example.mybluetoothsample.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colour palette.
 */
object MassTagColors {
    val gray50 = Color(0xFFF9FAFB)
    val gray100 = Color(0xFFF3F4F6)
    val gray200 = Color(0xFFE5E7EB)
    // Disabled buttons keep their white label on this shade, so it stays dark enough to read.
    val gray300 = Color(0xFF9CA3AF)
    val gray400 = Color(0xFF8A919C)
    val gray500 = Color(0xFF6B7280)
    val gray700 = Color(0xFF374151)
    val gray800 = Color(0xFF1F2937)
    val gray900 = Color(0xFF111827)

    val primary50 = Color(0xFFEFF6FF)
    val primary500 = Color(0xFF2563EB)

    val success = Color(0xFF15803D)
    val warning = Color(0xFFB45309)
    val error = Color(0xFFDC2626)
    val systemRed = Color(0xFFD32F2F)
}

/**
 * Colour of the status dot for each connection state.
 */
object ConnectionStateColors {
    /**
     * These alias palette entries, so editing gray400, warning or success also recolours the
     * status dot.
     */
    val disconnected = MassTagColors.gray400
    val connecting = MassTagColors.warning
    val connected = MassTagColors.success
}
