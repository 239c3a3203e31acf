/*
 * Checks each use case against the repository singletons of the app's Hilt graph, with Robolectric
 * shadows standing in for the radio and the companion service. The @Before method readies the
 * phone and fetches the four repositories by provider field name. It also prepares the default tag
 * with its GATT service and a companion association. Each test then builds its use cases through
 * newInstance on their Hilt factories, passing those repositories. Because the repositories are
 * shared, steps within a test depend on the scan, connection, bond and association state that
 * earlier steps left behind.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.companion.CompanionDeviceManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.domain.model.ConnectionState
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.BleScanRepository
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import com.example.mybluetoothsample.domain.usecase.bonding.HasBondedDeviceUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.bonding.UnbondDeviceUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.companion.DisassociateCompanionDeviceUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.companion.GetAssociatedDevicesUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.connection.ConnectToDeviceUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.connection.DisconnectDeviceUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.connection.ObserveConnectionStateUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.mac.DeleteMacAddressUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.mac.GetSavedMacAddressesUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.mac.SaveMacAddressUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.mac.SelectMacAddressUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.scan.ObserveScannedDevicesUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.scan.StartBleScanUseCase_Factory
import com.example.mybluetoothsample.domain.usecase.scan.StopBleScanUseCase_Factory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The use cases over the repositories of the app's Hilt graph.
 */
@RunWith(AndroidJUnit4::class)
class UseCasesTest {

    /**
     * These are the singletons taken from the graph, so the use cases here act on the same
     * instances the app's other components receive.
     */
    private lateinit var connection: BleConnectionRepository
    private lateinit var scan: BleScanRepository
    private lateinit var companion: CompanionDeviceRepository
    private lateinit var macs: MacAddressRepository
    private lateinit var tag: BluetoothDevice

    @Before
    fun graph() {
        // This runs first so the adapter is on and permissions are granted before any repository
        // is fetched or any device is created.
        Phone.ready()
        connection = Phone.graph("bleConnectionRepositoryImplProvider")
        scan = Phone.graph("bleScanRepositoryImplProvider")
        companion = Phone.graph("companionDeviceRepositoryImplProvider")
        macs = Phone.graph("macAddressRepositoryImplProvider")
        tag = Phone.device()
        // makeTag has to come before any connect, because its interceptor only affects GATTs
        // opened afterwards.
        Phone.makeTag(tag)
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
    }

    @Test
    fun scanAndConnectionUseCases() {
        // After this start, the advertise below delivers the tag's result to the running scan. The
        // observed list is then expected to hold exactly that one address.
        StartBleScanUseCase_Factory.newInstance(scan)(Phone.TAG_MAC)
        assertTrue(scan.isScanning())
        Phone.advertise(tag, -50)
        assertEquals(listOf(Phone.TAG_MAC), ObserveScannedDevicesUseCase_Factory.newInstance(scan)().value.map { it.device.address })
        StopBleScanUseCase_Factory.newInstance(scan)()
        assertFalse(scan.isScanning())

        // A second scan is started only so that the connect below can be shown to stop it.
        StartBleScanUseCase_Factory.newInstance(scan)(Phone.TAG_MAC)
        ConnectToDeviceUseCase_Factory.newInstance(connection, scan)(tag)
        assertFalse("connecting stops the scan", scan.isScanning())
        // observe is expected to report STATE_CONNECTED and the tag's MAC only after the tag
        // answers.
        Phone.tagConnects(tag)
        val observe = ObserveConnectionStateUseCase_Factory.newInstance(connection)
        assertEquals(BluetoothProfile.STATE_CONNECTED, observe().value)
        assertEquals(Phone.TAG_MAC, observe.connectedDeviceMac().value)

        // A disconnect is expected both to set the state to DISCONNECTED and to close the GATT
        // that latestGatt returns.
        DisconnectDeviceUseCase_Factory.newInstance(connection)()
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, observe().value)
        assertTrue(Phone.latestGatt(tag).isClosed)
    }

    @Test
    fun bondingAndCompanionUseCases() {
        val hasBonded = HasBondedDeviceUseCase_Factory.newInstance(connection)
        assertFalse(hasBonded())
        // setCreatedBond(true) makes createBond succeed on the shadow. hasBonded is expected to
        // turn true only once the adapter's bonded set holds the tag.
        shadowOf(tag).setCreatedBond(true)
        tag.createBond()
        shadowOf(Phone.adapter).setBondedDevices(setOf(tag))
        assertTrue(hasBonded())
        // Unbonding is expected to return the tag's bond state to BOND_NONE.
        UnbondDeviceUseCase_Factory.newInstance(connection)()
        assertEquals(BluetoothDevice.BOND_NONE, tag.bondState)

        val associated = GetAssociatedDevicesUseCase_Factory.newInstance(companion)
        assertEquals(listOf(Phone.TAG_MAC), associated())
        // The lowercase lookup is expected to match the uppercase association, so the comparison
        // ignores case.
        assertTrue(associated.isDeviceAssociated(Phone.TAG_MAC.lowercase()))
        // With the tag associated, the auto-connect is expected to return that tag's device.
        assertEquals(Phone.TAG_MAC, companion.tryAutoConnectWithCdm()?.address)
        DisassociateCompanionDeviceUseCase_Factory.newInstance(companion)(Phone.TAG_MAC)
        assertTrue(Phone.app.getSystemService(CompanionDeviceManager::class.java)!!.myAssociations.isEmpty())
        assertEquals(emptyList<String>(), associated())

        // After the feature is turned off, even a newly added association must read as none, with
        // an empty list and false.
        Phone.removeCdm()
        Phone.cdm.addAssociation(Phone.association(Phone.OTHER_MAC, id = 2))
        assertEquals("unavailable reads as none", emptyList<String>(), associated())
        assertFalse(associated.isDeviceAssociated(Phone.OTHER_MAC))
    }

    @Test
    fun macAddressUseCases() {
        val saved = GetSavedMacAddressesUseCase_Factory.newInstance(macs)
        // Bare 12-digit input is accepted. The later assertions show it is stored in the
        // colon-separated uppercase form that equals TAG_MAC.
        assertTrue(SaveMacAddressUseCase_Factory.newInstance(macs)("aabbccddeeff"))
        assertTrue(SaveMacAddressUseCase_Factory.newInstance(macs)(Phone.OTHER_MAC))
        SelectMacAddressUseCase_Factory.newInstance(macs)(Phone.OTHER_MAC)
        assertEquals(Phone.OTHER_MAC, saved.selectedMacAddress().value)
        // Deleting the selected address leaves only TAG_MAC, and the selection is expected to move
        // to that remaining entry.
        DeleteMacAddressUseCase_Factory.newInstance(macs)(Phone.OTHER_MAC)
        assertEquals(listOf(Phone.TAG_MAC), saved().value)
        assertEquals(Phone.TAG_MAC, saved.selectedMacAddress().value)
    }

    @Test
    fun connectionStateFromGattState() {
        // STATE_DISCONNECTING maps to Disconnected rather than to a state of its own. assertSame
        // checks the singleton objects themselves, not just equality.
        assertSame(ConnectionState.Connecting, ConnectionState.fromGattState(BluetoothProfile.STATE_CONNECTING))
        assertSame(ConnectionState.Connected, ConnectionState.fromGattState(BluetoothProfile.STATE_CONNECTED))
        assertSame(ConnectionState.Disconnected, ConnectionState.fromGattState(BluetoothProfile.STATE_DISCONNECTING))
        assertSame(ConnectionState.Disconnected, ConnectionState.fromGattState(BluetoothProfile.STATE_DISCONNECTED))
    }
}
