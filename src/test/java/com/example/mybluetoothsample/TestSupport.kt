/*
 * Gives the Robolectric tests one shared handle on the emulated phone: its application, Bluetooth
 * adapter, main looper, companion device service and the app's dependency graph. Tests call
 * ready() first, build devices with device(), turn them into tags with makeTag() before any GATT
 * is opened to them, and then drive radio events with advertise() and tagConnects(). Work the app
 * posts to the main looper runs only when idle() or idleFor() is called, so effects must be
 * asserted after those calls. All state lives in Robolectric's shadows and the application, and
 * the object holds no fields of its own.
 */
package com.example.mybluetoothsample

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.companion.AssociationInfo
import android.companion.CompanionDeviceManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.mybluetoothsample.util.MassTagUuidConverter
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AssociationInfoBuilder
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowCompanionDeviceManager
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * The phone and the tag as Robolectric's shadows give them, shared by the tests.
 */
object Phone {
    /**
     * TAG_MAC is the default address for device() and the address makeTag derives its default
     * service UUID from. OTHER_MAC is a second, distinct address for cases that need two devices.
     */
    const val TAG_MAC = "AA:BB:CC:DD:EE:FF"
    const val OTHER_MAC = "11:22:33:44:55:66"

    /**
     * This is read on every access rather than cached, so each test sees the application of its
     * own run. The cast fails if the test application is not a BluetoothApplication.
     */
    val app: BluetoothApplication get() = ApplicationProvider.getApplicationContext()

    val adapter: BluetoothAdapter
        get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * The permissions are granted only on the shadow application, and a test that skips this runs
     * with them denied.
     */
    fun grantBluetoothPermissions() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS,
        )
    }

    /** Bluetooth on and every runtime permission granted. */
    fun ready() {
        grantBluetoothPermissions()
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * idle runs every task already due on the main looper. idleFor also advances the clock by
     * millis, so delayed posts within that span fire.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * onActivity runs its block synchronously, so viewModel is assigned before the return.
     * ViewModelProvider gives back the instance the activity already holds for this class.
     */
    fun viewModel(scenario: ActivityScenario<MainActivity>): MainViewModel {
        lateinit var viewModel: MainViewModel
        scenario.onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        return viewModel
    }

    /**
     * getRemoteDevice accepts any well-formed address. Passing null as name models an advertiser
     * with no name.
     */
    fun device(mac: String = TAG_MAC, name: String? = "MassTag"): BluetoothDevice =
        adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }

    /**
     * Builds a result with no scan record and a timestamp of 0, so only the device and rssi carry
     * information.
     */
    fun scanResult(device: BluetoothDevice, rssi: Int): ScanResult = ScanResult(device, null, rssi, 0L)

    val leScanner: ShadowBluetoothLeScanner get() = shadowOf(adapter.bluetoothLeScanner)

    /** Hands a result to every running scan, as the radio does while scanning. */
    fun advertise(device: BluetoothDevice, rssi: Int) {
        // The callbacks are copied with toList before the loop, so a callback that starts or stops
        // a scan while handling the result does not change the collection being iterated.
        leScanner.scanCallbacks.toList().forEach {
            it.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(device, rssi))
        }
    }

    /**
     * Makes [device] a tag: each GATT opened to it offers the authentication service that its MAC
     * gives, with one writable characteristic.
     */
    fun makeTag(device: BluetoothDevice, serviceUuid: java.util.UUID = MassTagUuidConverter.convertMacToServiceUuid(device.address)) {
        // The interceptor runs for each GATT opened to the device after this call, so makeTag must
        // come before the connect. Each run builds a fresh service whose characteristic has a
        // random UUID, so tests can rely only on the characteristic being present and writable,
        // not on its UUID.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            service.addCharacteristic(
                BluetoothGattCharacteristic(
                    java.util.UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE,
                )
            )
            shadowOf(gatt).addDiscoverableService(service)
        }
    }

    /**
     * This is the GATT most recently recorded for the device, and it throws NoSuchElementException
     * if none was ever opened.
     */
    fun latestGatt(device: BluetoothDevice): ShadowBluetoothGatt = shadowOf(shadowOf(device).bluetoothGatts.last())

    /** A singleton of the app's Hilt graph, read from the generated component. */
    @Suppress("UNCHECKED_CAST")
    fun <T> graph(providerField: String): T {
        // Reflection reads the private provider field by its name, for example
        // "bleConnectionRepositoryImplProvider", and calls get() on it. A misspelled name throws
        // NoSuchFieldException, and the unchecked cast means a wrong T fails only where the result
        // is used.
        val component = app.generatedComponent()
        val field = component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }
        return (field.get(component) as javax.inject.Provider<T>).get()
    }

    val cdm: ShadowCompanionDeviceManager
        get() = shadowOf(app.getSystemService(CompanionDeviceManager::class.java))

    /** Robolectric's phone has the companion device service; this takes it away. */
    fun removeCdm() {
        // Only the feature flag is switched off. The shadow service stays reachable through cdm,
        // so tests can still add associations that the app should then ignore.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_COMPANION_DEVICE_SETUP, false)
    }

    /**
     * The association is owned by the app's own package. Distinct ids are needed when more than
     * one association is added.
     */
    fun association(mac: String, id: Int = 1): AssociationInfo =
        AssociationInfoBuilder.newBuilder().setId(id).setPackageName(app.packageName).setDeviceMacAddress(mac).build()

    /** Intents the app sent to its services with startService / startForegroundService, oldest first. */
    fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** The tag answers the connection request. */
    fun tagConnects(device: BluetoothDevice) {
        // Reports GATT_SUCCESS with STATE_CONNECTED to the device's GATT callbacks, then idles so
        // that the work the app posts in response has already run.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idle()
    }
}
