/*
 * Launches MainActivity through the launcher intent declared in the manifest and checks the first
 * screen in its empty state: no target, no devices, scanning disabled. It then draws the decor
 * view into a PNG under target and prints every label on screen through screenTexts. screenTexts
 * walks the semantics tree and orders the labels by position. Native graphics mode is what lets
 * view.draw render real pixels.
 */
package com.example.mybluetoothsample

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android does: the launcher intent from the manifest, BluetoothApplication
 * first, then MainActivity. Writes target/main-screen.png and prints what the screen shows.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun launcherIntentOpensTheMainScreen() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the !! then fails the test at once.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

        ActivityScenario.launch<MainActivity>(launchIntent).use { scenario ->
            composeRule.waitForIdle()
            composeRule.onNodeWithText("MyBluetoothSample").assertExists()
            composeRule.onNodeWithContentDescription("Menu").assertExists()
            composeRule.onNodeWithText("Disconnected").assertExists()
            composeRule.onNodeWithText("No target selected").assertExists()
            composeRule.onNodeWithText("No devices found").assertExists()
            composeRule.onNodeWithText("Background").assertExists()
            // Scanning is disabled because no target is selected yet.
            composeRule.onNodeWithText("Start Scanning").assertIsNotEnabled()
            composeRule.onNodeWithText("Auto-connect enabled").assertExists()

            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The decor view must already be laid out, since createBitmap rejects a zero width
                // or height.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // Both paths are relative to the test's working directory.
                File("target").mkdirs()
                File("target/main-screen.png").outputStream().use {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
            println("The main screen shows:")
            screenTexts(composeRule.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
            println("Screenshot: target/main-screen.png")
        }
    }

    /** Texts and content descriptions, top to bottom, left to right. */
    private fun screenTexts(root: SemanticsNode): List<String> {
        // Each entry holds top, left and label, so sorting on the first two gives reading order.
        val found = mutableListOf<Triple<Float, Float, String>>()
        fun walk(node: SemanticsNode) {
            // A node can carry several texts and several descriptions. Descriptions are marked as
            // icons to tell them apart from visible text.
            val labels = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[icon: $it]" }
            // The marker is added to every label of a disabled node, so "Start Scanning
            // (disabled)" appears for the button.
            val disabled = if (node.config.contains(SemanticsProperties.Disabled)) " (disabled)" else ""
            labels.forEach { found += Triple(node.boundsInRoot.top, node.boundsInRoot.left, it + disabled) }
            // The walk visits children depth first. Its order does not matter because the sort
            // fixes it.
            node.children.forEach(::walk)
        }
        walk(root)
        // A label at top 10, left 200 comes after one at top 10, left 5 and before one at top 11,
        // left 0.
        return found.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }
}
