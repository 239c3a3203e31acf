package com.example.mybluetoothsample.presentation.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's colour palette. The grey and primary shades are read under two spellings
 * (gray50 and Gray50, ...); the capitalised names point at the same values.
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

    val Gray50 @JvmName("getGray50Alias") get() = gray50
    val Gray100 @JvmName("getGray100Alias") get() = gray100
    val Gray200 @JvmName("getGray200Alias") get() = gray200
    val Gray300 @JvmName("getGray300Alias") get() = gray300
    val Gray400 @JvmName("getGray400Alias") get() = gray400
    val Gray500 @JvmName("getGray500Alias") get() = gray500
    val Gray900 @JvmName("getGray900Alias") get() = gray900
    val Primary50 @JvmName("getPrimary50Alias") get() = primary50
    val Primary500 @JvmName("getPrimary500Alias") get() = primary500
}

/**
 * Colour of the status dot for each connection state.
 */
object ConnectionStateColors {
    val disconnected = MassTagColors.gray400
    val connecting = MassTagColors.warning
    val connected = MassTagColors.success
}
