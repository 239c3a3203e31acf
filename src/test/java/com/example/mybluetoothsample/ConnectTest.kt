/*
 * Drives the main screen through a tap on a listed tag and follows the connection through the UI,
 * the view model and the shadow GATT link. listTheTag runs before each test. It makes the tag,
 * lets its bond request succeed, puts it in the LE scan results at -60 dBm and registers it as a
 * companion. tapTheTag then lists the tag without letting the scan connect by itself, taps its row
 * and checks that a connection attempt is shown. One test lets the tag answer, follows the link to
 * Completed and back to Disconnected. The other cancels first and shows that a late answer is
 * ignored.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Tapping a listed tag: connect, discover, authenticate, then disconnect or stop connecting.
 */
@RunWith(AndroidJUnit4::class)
class ConnectTest {

    /**
     * The empty rule hosts no activity itself: each test launches one through Phone.launch, and
     * the rule finds that composition.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var tag: BluetoothDevice

    @Before
    fun listTheTag() {
        Phone.ready()
        tag = Phone.device()
        Phone.makeTag(tag)
        // Makes the shadow's createBond return true, which the BOND_BONDED check after
        // authentication relies on.
        shadowOf(tag).setCreatedBond(true)
        Phone.leScanner.addScanResult(Phone.scanResult(tag, -60))
        // Already a companion device, so no association dialog follows the connection.
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
    }

    /** Scans for another target, so the tag is only listed, then taps its row. */
    private fun tapTheTag(viewModel: MainViewModel) {
        // A different saved target keeps the scan from matching the tag. A match would stop the
        // scan and connect on its own, as ScanTest shows, so here the tag only appears as a row.
        viewModel.saveMacAddress(Phone.OTHER_MAC)
        composeRule.onNodeWithText("Start Scanning").performClick()
        composeRule.onNodeWithText("MassTag").performClick()
        // Both the step text and the cancel button must show before the tag has answered anything.
        composeRule.onNodeWithText("Connecting...").assertExists()
        composeRule.onNodeWithText("Stop Connecting").assertExists()
    }

    @Test
    fun tappedTag_walksToCompleted_thenDisconnects() {
        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)
            tapTheTag(viewModel)

            // Connecting, service discovery and the authentication write all run here, so
            // waitForIdle must come before any check.
            Phone.tagConnects(tag)
            composeRule.waitForIdle()
            composeRule.onNodeWithText("Completed").assertExists()
            composeRule.onNodeWithText("Disconnect").assertExists()
            // The text is the tag's MAC-derived service UUID cut after eleven characters, for
            // example AABBCCDD-EE from AABBCCDD-EEFF-....
            composeRule.onNodeWithText("AABBCCDD-EE...").assertExists() // the connected-device card
            composeRule.onNodeWithText("CDM").assertExists()
            assertEquals(Phone.TAG_MAC, viewModel.connectedDeviceMac.value)
            assertEquals(BluetoothProfile.STATE_CONNECTED, viewModel.connectionState.value)
            // Authentication writes the target MAC as text, so "AA:BB:CC:DD:EE:FF" arrives as its
            // 17 characters' bytes.
            assertArrayEquals(Phone.TAG_MAC.toByteArray(), Phone.latestGatt(tag).latestWrittenBytes)
            assertEquals("✅ 인증 완료", ShadowToast.getTextOfLatestToast())
            assertEquals("bonded once authenticated", BluetoothDevice.BOND_BONDED, tag.bondState)
            // The last two service starts must be ACTION_START with no status, followed by
            // ACTION_UPDATE carrying STATUS_CONNECTED, in that order.
            assertEquals(
                listOf("ACTION_START" to null, "ACTION_UPDATE" to BluetoothForegroundService.STATUS_CONNECTED),
                Phone.startedServices().takeLast(2).map { it.action to it.getStringExtra("EXTRA_STATUS") },
            )

            // Disconnecting closes the gatt, clears the connected MAC and brings the device list
            // back.
            composeRule.onNodeWithText("Disconnect").performClick()
            composeRule.onNodeWithText("Disconnected").assertExists()
            composeRule.onNodeWithText("MassTag").assertExists() // the list is back
            assertTrue(Phone.latestGatt(tag).isClosed)
            assertNull(viewModel.connectedDeviceMac.value)
        }
    }

    @Test
    fun stopConnecting_closesTheAttempt() {
        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)
            tapTheTag(viewModel)

            // Cancelling before the tag has answered must close the pending gatt.
            composeRule.onNodeWithText("Stop Connecting").performClick()
            composeRule.onNodeWithText("Disconnected").assertExists()
            assertTrue(Phone.latestGatt(tag).isClosed)

            Phone.tagConnects(tag) // a late answer from the closed link changes nothing
            // Neither the state nor the screen moves off Disconnected after the closed link
            // answers.
            assertEquals(BluetoothProfile.STATE_DISCONNECTED, viewModel.connectionState.value)
            composeRule.onNodeWithText("Start Scanning").assertExists()
        }
    }
}
