/*
 * Exercises auto-connect twice: first the use case alone, built from the test graph's repositories
 * and the shadow adapter, then through the view model of a launched activity. Success is read from
 * the GATT connections each shadow device records and from the services the app starts.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.domain.usecase.connection.TryAutoConnectUseCase
import com.example.mybluetoothsample.domain.usecase.connection.TryAutoConnectUseCase_Factory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Auto-connect: the associated tag first (Android 13+), else the first bonded device; the view
 * model connects only the bond of the selected tag.
 */
@RunWith(AndroidJUnit4::class)
class AutoConnectTest {

    private lateinit var tag: BluetoothDevice
    private lateinit var bonded: BluetoothDevice

    @Before
    fun phone() {
        Phone.ready()
        tag = Phone.device()
        bonded = Phone.device(Phone.OTHER_MAC, "Bonded")
    }

    /**
     * newInstance builds a new use case on every call, while the repositories and helpers come
     * from Phone.graph.
     */
    private fun useCase(): TryAutoConnectUseCase = TryAutoConnectUseCase_Factory.newInstance(
        Phone.graph("bleConnectionRepositoryImplProvider"),
        Phone.graph("companionDeviceRepositoryImplProvider"),
        Phone.adapter,
        Phone.graph("provideBluetoothPermissionHelperProvider"),
        Phone.graph("provideForegroundServiceControllerProvider"),
    )

    @Test
    fun useCase_associatedFirst_thenBonded_startsTheService() {
        shadowOf(Phone.adapter).setBondedDevices(setOf(bonded))
        // Both a bond and an association exist here, so the result shows which one wins.
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))

        assertEquals(Phone.TAG_MAC, useCase()()?.address)
        assertEquals(1, shadowOf(tag).bluetoothGatts.size)
        // The use case also starts the foreground service and names the tag in its extras.
        val start = Phone.startedServices().first()
        assertEquals("ACTION_START", start.action)
        assertEquals("MassTag", start.getStringExtra("EXTRA_DEVICE_NAME"))

        // With the association gone, the bonded device is the fallback.
        Phone.removeCdm()
        assertEquals(Phone.OTHER_MAC, useCase()()?.address)
        assertEquals(1, shadowOf(bonded).bluetoothGatts.size)

        // No association and no bond yields null; a disabled adapter yields null even when a bond
        // is listed.
        shadowOf(Phone.adapter).setBondedDevices(emptySet())
        assertNull(useCase()())
        shadowOf(Phone.adapter).setEnabled(false)
        shadowOf(Phone.adapter).setBondedDevices(setOf(bonded))
        assertNull("Bluetooth off", useCase()())
    }

    @Test
    fun viewModel_connectsTheSelectedTagOfTheBondedDevices() {
        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)
            // A selected MAC alone does nothing until that device is among the bonded ones.
            viewModel.saveMacAddress(Phone.TAG_MAC)
            viewModel.tryAutoConnect()
            assertTrue("nothing bonded", shadowOf(tag).bluetoothGatts.isEmpty())

            // bonded is listed first, yet only the device matching the saved MAC is connected.
            shadowOf(Phone.adapter).setBondedDevices(setOf(bonded, tag))
            viewModel.tryAutoConnect()
            assertTrue("another bonded device is left alone", shadowOf(bonded).bluetoothGatts.isEmpty())
            assertEquals(1, shadowOf(tag).bluetoothGatts.size)
            assertEquals(Phone.TAG_MAC, viewModel.connectedDeviceMac.value)
        }
    }
}
