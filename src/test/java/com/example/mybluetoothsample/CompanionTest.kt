/*
 * Follows the tag through CompanionDeviceManager in the running app. After a first connection to
 * an unregistered tag, the app drops the link, removes other associations and asks for an
 * association. The chooser's result, its cancellation or a failure each lead to a reconnect. Also
 * covered are launching with an association, the manage intent from Bluetooth settings with a
 * device or a MAC, switching targets from the menu, and CompanionDeviceHelper's checks.
 */
package com.example.mybluetoothsample

import android.app.Activity
import android.app.PendingIntent
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.companion.CompanionDeviceManager
import android.content.Intent
import android.content.IntentSender
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The tag as a companion device: registration after a connection, launch with an association,
 * opening from Bluetooth settings, and switching the target.
 */
@RunWith(AndroidJUnit4::class)
class CompanionTest {

    /**
     * Empty because each test starts its own ActivityScenario; the rule is used only to query and
     * wait for Compose.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private lateinit var tag: BluetoothDevice

    @Before
    fun phoneAndTag() {
        Phone.ready()
        tag = Phone.device()
        Phone.makeTag(tag)
    }

    /**
     * Any IntentSender does here; the tests only check that the activity launches this exact
     * object.
     */
    private val chooser: IntentSender
        get() = PendingIntent.getActivity(Phone.app, 0, Intent("chooser"), PendingIntent.FLAG_IMMUTABLE).intentSender

    /** Connects to the unregistered tag and runs up to the association request. */
    private fun connectUntilTheAssociationRequest(scenario: ActivityScenario<MainActivity>): MainViewModel {
        val viewModel = Phone.viewModel(scenario)
        viewModel.connectToDevice(tag)
        Phone.tagConnects(tag)
        composeRule.waitForIdle()
        assertEquals("the link is dropped for the dialog", BluetoothProfile.STATE_DISCONNECTED, viewModel.connectionState.value)
        // The helper returns after this 1500 ms wait, and each caller then answers the association
        // request through lastAssociationCallback.
        Phone.idleFor(1500)
        return viewModel
    }

    @Test
    fun completedConnection_registersTheTag_thenReconnects() {
        Phone.launch().use { scenario ->
            Phone.cdm.addAssociation(Phone.association(Phone.OTHER_MAC, id = 7))
            // An older association for OTHER_MAC, id 7, exists first so its removal can be
            // checked.
            connectUntilTheAssociationRequest(scenario)
            assertTrue("earlier associations are removed", Phone.app.getSystemService(CompanionDeviceManager::class.java)!!.myAssociations.isEmpty())

            val sender = chooser
            // A pending association hands over a chooser, and the activity is expected to launch
            // it for a result.
            Phone.cdm.lastAssociationCallback.onAssociationPending(sender)
            Phone.idle()
            scenario.onActivity { activity ->
                val launched = shadowOf(activity).lastIntentSenderRequest
                assertSame(sender, launched.intentSender)
                Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC)) // the user chose the tag
                // The result carries a ScanResult for the tag in EXTRA_DEVICE, and RESULT_OK marks
                // the choice as made.
                val result = Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, Phone.scanResult(tag, -50))
                shadowOf(activity).callOnActivityResult(launched.requestCode, Activity.RESULT_OK, result)
            }
            // A successful result toasts the registered MAC and starts presence observation for
            // it.
            assertEquals("CDM 등록 완료: ${Phone.TAG_MAC}", ShadowToast.getTextOfLatestToast())
            assertEquals(Phone.TAG_MAC, Phone.cdm.lastObservingDevicePresenceDeviceAddress)

            // 500 ms later a second connection opens, because the first was dropped for the
            // dialog.
            Phone.idleFor(500)
            assertEquals(2, shadowOf(tag).bluetoothGatts.size)
            Phone.tagConnects(tag)
            // Once connected, the UI shows both Completed and the CDM label.
            composeRule.onNodeWithText("Completed").assertExists()
            composeRule.onNodeWithText("CDM").assertExists()
        }
    }

    @Test
    fun cancelledChooser_reconnectsWithoutAskingAgain() {
        Phone.launch().use { scenario ->
            val viewModel = connectUntilTheAssociationRequest(scenario)
            Phone.cdm.lastAssociationCallback.onAssociationPending(chooser)
            Phone.idle()
            scenario.onActivity { activity ->
                val launched = shadowOf(activity).lastIntentSenderRequest
                // A cancelled chooser returns no data.
                shadowOf(activity).callOnActivityResult(launched.requestCode, Activity.RESULT_CANCELED, null)
            }
            assertEquals("CDM 등록 취소됨", ShadowToast.getTextOfLatestToast())

            // Cancellation still reconnects after 500 ms. 1500 ms later the link is still
            // connected and no CDM label appears, since nothing was registered.
            Phone.idleFor(500)
            Phone.tagConnects(tag)
            Phone.idleFor(1500)
            assertEquals(BluetoothProfile.STATE_CONNECTED, viewModel.connectionState.value)
            composeRule.onNodeWithText("CDM").assertDoesNotExist()
        }
    }

    @Test
    fun failedAssociation_reconnects() {
        Phone.launch().use { scenario ->
            connectUntilTheAssociationRequest(scenario)
            // The failure text is passed into the toast, and a reconnect follows 500 ms later.
            Phone.cdm.lastAssociationCallback.onFailure("Discovery timed out")
            Phone.idle()
            assertEquals("CDM 등록 실패: Discovery timed out", ShadowToast.getTextOfLatestToast())
            Phone.idleFor(500)
            assertEquals(2, shadowOf(tag).bluetoothGatts.size)
        }
    }

    @Test
    fun launchWithAnAssociation_startsTheServiceObservesAndConnects() {
        // The association exists before launch, so start-up alone does all the work.
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
        Phone.launch().use {
            val start = Phone.startedServices().first()
            assertEquals("ACTION_START", start.action)
            assertEquals(BluetoothForegroundService::class.java.name, start.component!!.className)
            // At start the service is told STATUS_DISCONNECTED, since no link exists yet.
            assertEquals("STATUS_DISCONNECTED", start.getStringExtra("EXTRA_STATUS"))
            assertEquals(Phone.TAG_MAC, Phone.cdm.lastObservingDevicePresenceDeviceAddress)

            // The connection is delayed: none right after launch, one after 500 ms.
            assertTrue(shadowOf(tag).bluetoothGatts.isEmpty())
            Phone.idleFor(500)
            assertEquals(1, shadowOf(tag).bluetoothGatts.size)
        }
    }

    /**
     * An explicit MANAGE_COMPANION_DEVICE intent to MainActivity; the tests add EXTRA_DEVICE as
     * either a BluetoothDevice or a MAC string.
     */
    private fun manageIntent() =
        Intent("android.companion.action.MANAGE_COMPANION_DEVICE").setClass(Phone.app, MainActivity::class.java)

    @Test
    fun openedFromBluetoothSettings_connectsToTheDevice() {
        // Here EXTRA_DEVICE is the BluetoothDevice itself; the activity toasts and opens one
        // connection.
        ActivityScenario.launch<MainActivity>(manageIntent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, tag)).use {
            assertEquals("Connecting to device...", ShadowToast.getTextOfLatestToast())
            assertEquals(1, shadowOf(tag).bluetoothGatts.size)
        }
    }

    @Test
    fun openedFromBluetoothSettings_withBluetoothOff() {
        shadowOf(Phone.adapter).setEnabled(false)
        // Here EXTRA_DEVICE is a MAC string; with the adapter disabled, the activity only toasts
        // and opens no connection.
        ActivityScenario.launch<MainActivity>(manageIntent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, Phone.TAG_MAC)).use {
            assertEquals("Bluetooth is off", ShadowToast.getTextOfLatestToast())
            assertTrue(shadowOf(tag).bluetoothGatts.isEmpty())
        }
    }

    @Test
    fun selectingAnotherTarget_stopsEverything() {
        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)
            // Saving two MACs puts OTHER_MAC in the menu; the tag is then associated, connected
            // and scanning.
            viewModel.saveMacAddress(Phone.TAG_MAC)
            viewModel.saveMacAddress(Phone.OTHER_MAC)
            Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
            viewModel.connectToDevice(tag)
            Phone.tagConnects(tag)
            viewModel.startScan()
            assertEquals(1, Phone.leScanner.activeScans.size)

            // Picking OTHER_MAC from the menu must undo every part of the tag's session.
            composeRule.onNodeWithContentDescription("Menu").performClick()
            composeRule.onNodeWithText(Phone.OTHER_MAC).performClick()
            composeRule.waitForIdle()

            assertTrue("scan stopped", Phone.leScanner.activeScans.isEmpty())
            assertTrue("link closed", Phone.latestGatt(tag).isClosed)
            assertTrue("associations removed", Phone.app.getSystemService(CompanionDeviceManager::class.java)!!.myAssociations.isEmpty())
            val stopped = shadowOf(Phone.app).nextStoppedService
            assertNotNull("background service stopped", stopped)
            assertEquals(BluetoothForegroundService::class.java.name, stopped.component!!.className)
            assertEquals(Phone.OTHER_MAC, viewModel.selectedMacAddress.value)
        }
    }

    @Test
    fun helperRules_unavailableAndInvalidMac() {
        // Built directly from the application Context, outside the view model.
        val helper = CompanionDeviceHelper(Phone.app)
        val failures = mutableListOf<String>()
        val callback = object : CompanionDeviceHelper.Callback {
            // Any chooser here fails the test, since both calls must end in onFailure.
            override fun onChooserLauncher(chooserLauncher: IntentSender) = error("no chooser expected")
            override fun onFailure(error: String) {
                failures += error
            }
        }
        Phone.launch().use { scenario ->
            scenario.onActivity { activity ->
                helper.associateDevice(activity, "not-a-mac", callback)
                // With no association for TAG_MAC, observation returns false.
                assertFalse("no presence without an association", helper.startObservingDevicePresence(Phone.TAG_MAC))

                // Once removeCdm runs, isAvailable is false, and even a valid MAC gets the
                // unavailable failure.
                Phone.removeCdm()
                assertFalse(helper.isAvailable())
                helper.associateDevice(activity, Phone.TAG_MAC, callback)
            }
        }
        // Failures arrive in call order: the invalid MAC first, then the unavailable manager.
        assertEquals(listOf("Invalid MAC address: not-a-mac", "CDM not available"), failures)
    }
}
