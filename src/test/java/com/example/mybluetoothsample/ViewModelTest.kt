/*
 * Drives MainViewModel through one launched MainActivity, so the calls reach the repositories the
 * app builds through Hilt. The adapter and companion service are Robolectric shadows. The steps
 * run in order inside one scenario, and each block relies on state the previous one left: the
 * bonded devices, an association added and then removed, a companion connect, and finally
 * Bluetooth turned off.
 */
package com.example.mybluetoothsample

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * MainViewModel's public calls, on the view model the activity gets from Hilt.
 */
@RunWith(AndroidJUnit4::class)
class ViewModelTest {

    @Test
    fun viewModelCalls() {
        Phone.ready()
        val tag = Phone.device()
        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)

            // Dash separators and lowercase letters are accepted. G is not a hex digit, so the
            // second address fails.
            assertTrue(viewModel.isValidMacAddress("aa-bb-cc-dd-ee-ff"))
            assertFalse(viewModel.isValidMacAddress("AA:BB:CC:DD:EE:GG"))
            assertEquals(Phone.TAG_MAC, viewModel.normalizeMacAddress("aabbccddeeff"))

            assertTrue(viewModel.isBluetoothEnabled())
            assertFalse(viewModel.hasBondedDevice())
            shadowOf(Phone.adapter).setBondedDevices(setOf(tag))
            assertTrue(viewModel.hasBondedDevice())

            Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
            assertEquals(listOf(Phone.TAG_MAC), viewModel.getAssociatedDevices())
            assertTrue(viewModel.isDeviceAssociated(Phone.TAG_MAC))
            viewModel.disassociateDevice(Phone.TAG_MAC)
            assertEquals(emptyList<String>(), viewModel.getAssociatedDevices())
            assertFalse(viewModel.isDeviceAssociated(Phone.TAG_MAC))

            // A connect is expected even after disassociation and with lowercase input. It should
            // open exactly one GATT and publish the uppercase MAC.
            viewModel.connectToCdmDevice(Phone.TAG_MAC.lowercase())
            assertEquals(1, shadowOf(tag).bluetoothGatts.size)
            assertEquals(Phone.TAG_MAC, viewModel.connectedDeviceMac.value)
            viewModel.stopConnect()

            shadowOf(Phone.adapter).setEnabled(false)
            assertFalse(viewModel.isBluetoothEnabled())
            // With the adapter disabled the connect is refused, so the GATT count stays at 1.
            viewModel.connectToCdmDevice(Phone.TAG_MAC)
            assertEquals("no connect with Bluetooth off", 1, shadowOf(tag).bluetoothGatts.size)
        }
    }
}
