/*
 * Tests scanning at two levels. The UI tests launch the app, save a target through the view model
 * and tap Start Scanning. They check the device list, the stop on a match, the Bluetooth-enable
 * request and the runtime permission flow, which answerPermissions answers as the system dialog
 * would. The scanner tests build a BleScanner on its own from the module provider, with its own
 * toast collector and found-device listener. They check its rules for permissions, Bluetooth off,
 * matching only the target, the scan period and stopping. The toasts and found fields start empty
 * for every test, because JUnit makes a new instance per test.
 */
package com.example.mybluetoothsample

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.bluetooth.BleScanner
import com.example.mybluetoothsample.bluetooth.BluetoothPermissionHelper
import com.example.mybluetoothsample.di.BluetoothModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ScanTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun startScanning_listsDevicesAndConnectsToTheSelectedTag() {
        Phone.ready()
        val neighbour = Phone.device(Phone.OTHER_MAC, "Neighbour")
        val tag = Phone.device()
        // The neighbour is already in the scan results when the scan starts. The tag only
        // advertises later.
        Phone.leScanner.addScanResult(Phone.scanResult(neighbour, -45))

        Phone.launch().use { scenario ->
            Phone.viewModel(scenario).saveMacAddress(Phone.TAG_MAC)
            composeRule.onNodeWithText("Start Scanning").performClick()

            composeRule.onNodeWithText("Neighbour").assertExists()
            composeRule.onNodeWithText("-45 dBm").assertExists()
            // A signal of -45 dBm is rated Excellent.
            composeRule.onNodeWithText("Excellent").assertExists()
            composeRule.onNodeWithText("Stop Scanning").assertExists()
            assertEquals(1, Phone.leScanner.activeScans.size)

            // The target's advertisement must stop the scan and open exactly one gatt.
            Phone.advertise(tag, -60)
            composeRule.waitForIdle()

            assertTrue("the match stops the scan", Phone.leScanner.activeScans.isEmpty())
            assertEquals(1, shadowOf(tag).bluetoothGatts.size)
            composeRule.onNodeWithText("Connecting...").assertExists()
            composeRule.onNodeWithText("Stop Connecting").assertExists()
        }
    }

    @Test
    fun stopScanning_endsTheScan() {
        Phone.ready()
        Phone.launch().use { scenario ->
            Phone.viewModel(scenario).saveMacAddress(Phone.TAG_MAC)
            composeRule.onNodeWithText("Start Scanning").performClick()
            assertEquals(1, Phone.leScanner.activeScans.size)

            composeRule.onNodeWithText("Stop Scanning").performClick()
            assertTrue(Phone.leScanner.activeScans.isEmpty())
            composeRule.onNodeWithText("Start Scanning").assertExists()
        }
    }

    @Test
    fun bluetoothOff_asksToEnableItThenScans() {
        // Only the permissions are granted and Bluetooth stays off, so tapping must ask to enable
        // it rather than scan.
        Phone.grantBluetoothPermissions()
        Phone.launch().use { scenario ->
            Phone.viewModel(scenario).saveMacAddress(Phone.TAG_MAC)
            composeRule.onNodeWithText("Start Scanning").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
                assertTrue(Phone.leScanner.activeScans.isEmpty())

                shadowOf(Phone.adapter).setEnabled(true)
                // Bluetooth is switched on before RESULT_OK arrives, so the app's follow-up scan
                // finds it enabled.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
            }
            composeRule.waitForIdle()
            assertEquals(1, Phone.leScanner.activeScans.size)
        }
    }

    @Test
    fun bluetoothOffWithoutConnectPermission_asksForItBeforeEnabling() {
        // With no permissions and Bluetooth off, the enable request must wait until
        // BLUETOOTH_CONNECT alone has been asked for and granted.
        Phone.launch().use { scenario ->
            Phone.viewModel(scenario).saveMacAddress(Phone.TAG_MAC)
            composeRule.onNodeWithText("Start Scanning").performClick()
            scenario.onActivity { activity ->
                assertFalse(BluetoothAdapter.ACTION_REQUEST_ENABLE in startedForResult(activity))
                val request = shadowOf(activity).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
                answerPermissions(activity, granted = true)
            }
            composeRule.waitForIdle()
            scenario.onActivity { assertTrue(BluetoothAdapter.ACTION_REQUEST_ENABLE in startedForResult(it)) }
        }
    }

    private fun startedForResult(activity: Activity): List<String?> =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent.action }.toList()

    @Test
    fun missingPermissions_areRequested_scanOnlyWhenGranted() {
        // Bluetooth is on but nothing is granted, so the tap must start with a permission request.
        shadowOf(Phone.adapter).setEnabled(true)
        Phone.launch().use { scenario ->
            Phone.viewModel(scenario).saveMacAddress(Phone.TAG_MAC)

            composeRule.onNodeWithText("Start Scanning").performClick()
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
                // An interrupted request comes back empty: nothing is granted.
                shadowOf(activity).internalCallDispatchActivityResult(
                    "@android:requestPermissions:", request.requestCode, Activity.RESULT_CANCELED, null
                )
                // The real denial follows the empty answer.
                answerPermissions(activity, granted = false)
            }
            composeRule.waitForIdle()
            // The denied toast must show and the granted toast never, and no scan may start.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permissions denied"))
            assertFalse(ShadowToast.showedToast("Permissions granted. Starting scan."))
            assertTrue(Phone.leScanner.activeScans.isEmpty())

            Phone.idleFor(12_000) // the button's cooldown
            composeRule.onNodeWithText("Start Scanning").performClick()
            // After the cooldown a second tap asks again. Granting this time starts exactly one
            // scan.
            scenario.onActivity { answerPermissions(it, granted = true) }
            composeRule.waitForIdle()
            assertEquals(1, Phone.leScanner.activeScans.size)
        }
    }

    /** Answers the pending runtime permission request as the system's dialog does. */
    private fun answerPermissions(activity: Activity, granted: Boolean) {
        // Answers the latest request, so the names and request code match what the app asked for.
        val request = shadowOf(activity).lastRequestedPermission
        // The permissions are granted before the result is delivered, so the app's own permission
        // check already passes when it handles the result.
        if (granted) Phone.grantBluetoothPermissions()
        // There is one result per requested name, all granted or all denied.
        val results = IntArray(request.requestedPermissions.size) {
            if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val data = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        // Dispatching under the framework's request-permissions key routes the data to the
        // activity's permission result callback.
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data
        )
    }

    private val toasts = mutableListOf<String>()
    private val found = mutableListOf<BluetoothDevice>()

    private fun scanner(): BleScanner {
        // This scope runs on the main looper, so Phone.idle lets the toast collector run.
        val scope = CoroutineScope(Dispatchers.Main)
        val toastFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
        scope.launch { toastFlow.collect { toasts += it } }
        return BluetoothModule.provideBleScanner(
            Phone.app, Phone.adapter, BluetoothPermissionHelper(Phone.app), toastFlow, scope
        ).also { it.setOnDeviceFoundListener { device -> found += device } }
    }

    @Test
    fun scannerRules_permissionAndBluetoothOff() {
        val scanner = scanner()
        // Without permissions the scan is refused with a toast. After granting, Bluetooth being
        // off refuses it.
        scanner.startScan(Phone.TAG_MAC)
        Phone.idle()
        assertFalse(scanner.isScanning())
        assertEquals(listOf("스캔 권한이 없습니다."), toasts)

        Phone.grantBluetoothPermissions()
        scanner.startScan(Phone.TAG_MAC)
        Phone.idle()
        assertFalse(scanner.isScanning())
        assertEquals("블루투스가 꺼져 있습니다.", toasts.last())
        assertTrue(Phone.leScanner.activeScans.isEmpty())
    }

    @Test
    fun scannerRules_listenerOnlyForTheTarget_periodAndStop() {
        Phone.ready()
        val scanner = scanner()
        // A lowercase target still matches the tag's uppercase address.
        scanner.startScan(Phone.TAG_MAC.lowercase())
        Phone.advertise(Phone.device(Phone.OTHER_MAC, "Neighbour"), -80)
        // A device other than the target is listed but never reported to the listener.
        assertTrue(found.isEmpty())
        Phone.advertise(Phone.device(), -50)
        Phone.advertise(Phone.device(), -40)
        // Both advertisements from the tag reach the listener. The device list keeps one entry per
        // address with the latest RSSI, -40 replacing -50.
        assertEquals(listOf(Phone.TAG_MAC, Phone.TAG_MAC), found.map { it.address })
        assertEquals(listOf("Neighbour" to -80, "MassTag" to -40), scanner.devices.value.map { it.name to it.rssi })

        // After SCAN_PERIOD_MS the scan stops without a stopScan call.
        Phone.idleFor(BleScanner.SCAN_PERIOD_MS)
        assertFalse("the scan ends by itself", scanner.isScanning())
        assertTrue(Phone.leScanner.activeScans.isEmpty())

        scanner.startScan(Phone.TAG_MAC)
        assertTrue(scanner.isScanning())
        scanner.stopScan()
        assertFalse(scanner.isScanning())
        assertTrue(Phone.leScanner.activeScans.isEmpty())
        // Once stopped, an advertisement reaches nobody, so found stays at two.
        Phone.advertise(Phone.device(), -40)
        assertEquals("no result after stop", 2, found.size)
    }
}
