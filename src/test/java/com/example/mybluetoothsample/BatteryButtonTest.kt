/*
 * Checks the battery-optimisation button in three situations. When the app is not yet exempt, a
 * tap opens the system request for this package and shows a toast. When it is already exempt, the
 * button reads "Background ON" and is disabled. The last case has no activity able to take the
 * request.
 */
package com.example.mybluetoothsample

import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class BatteryButtonTest {

    /**
     * Empty because Phone.launch starts the activity; the rule only finds and clicks nodes.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun backgroundOpensTheSystemRequest_andReadsOnOnceAllowed() {
        Phone.launch().use { scenario ->
            composeRule.onNodeWithText("Background").performClick()
            scenario.onActivity {
                val request = shadowOf(it).nextStartedActivity
                assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
                // The request is scoped to this app through a package: URI.
                assertEquals("package:${it.packageName}", request.dataString)
            }
            assertEquals("Please disable battery optimization for background operation", ShadowToast.getTextOfLatestToast())

            // The user allows it on the system screen and comes back.
            shadowOf(Phone.app.getSystemService(PowerManager::class.java))
                .setIgnoringBatteryOptimizations(Phone.app.packageName, true)
            // Going back through STARTED to RESUMED replays the return from the settings screen,
            // which is when the exemption is read again.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            composeRule.onNodeWithText("Background ON").assertIsNotEnabled()
        }
    }

    @Test
    fun exemptAppReadsBackgroundOn() {
        // Exempt before launch, so the first screen already shows the disabled label.
        shadowOf(Phone.app.getSystemService(PowerManager::class.java))
            .setIgnoringBatteryOptimizations(Phone.app.packageName, true)
        Phone.launch().use {
            composeRule.onNodeWithText("Background ON").assertIsNotEnabled()
        }
    }

    @Test
    fun noSettingsScreen_toastSaysSo() {
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // settings request cannot open.
        shadowOf(Phone.app).checkActivities(true)
        Phone.launch().use { scenario ->
            composeRule.onNodeWithText("Background").performClick()
            scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
            assertEquals("Cannot open battery settings", ShadowToast.getTextOfLatestToast())
        }
    }
}
