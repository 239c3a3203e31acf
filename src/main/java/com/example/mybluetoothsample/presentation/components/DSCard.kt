/*
 * Builds the common card container: a full-width Column that draws a white background and a 1 dp
 * gray200 border on the same Radius.lg shape, then insets the caller's content by Spacing.lg.
 */
package com.example.mybluetoothsample.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.Radius
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * White rounded card with a thin border; its content is stacked vertically.
 */
@Composable
fun DSCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding comes last, so the background and border cover the whole card and only the content
    // is inset. The caller's modifier comes before fillMaxWidth, so any size limit it sets still
    // bounds the card.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(Radius.lg))
            .border(1.dp, MassTagColors.gray200, RoundedCornerShape(Radius.lg))
            .padding(Spacing.lg),
        content = content,
    )
}
