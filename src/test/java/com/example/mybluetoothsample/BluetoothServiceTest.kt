/*
 * Runs BluetoothService over the shadow adapter with a tag prepared by Phone.makeTag. One tag is
 * followed through scan, connection, bond and adapter broadcasts, closing, unbonding and receiver
 * removal, and then auto-connect. Results are read from the service's state flows, the toasts it
 * emits and the services it starts.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * BluetoothService builds its own scanner, connection, bonding and companion parts from a Context.
 */
@RunWith(AndroidJUnit4::class)
class BluetoothServiceTest {

    /**
     * Every toastMessage emission, appended by the collector started in build; the tests read the
     * last one.
     */
    private val toasts = mutableListOf<String>()
    private lateinit var tag: BluetoothDevice
    private lateinit var service: BluetoothService

    @Before
    fun build() {
        Phone.ready()
        tag = Phone.device()
        Phone.makeTag(tag)
        service = BluetoothService(Phone.app)
        // Collected on the main dispatcher. The scope is never cancelled, so it keeps collecting
        // for the rest of the test.
        CoroutineScope(Dispatchers.Main).launch { service.toastMessage.collect { toasts += it } }
        Phone.idle()
    }

    /**
     * Sends, then idles before the caller checks the effect.
     */
    private fun broadcast(intent: Intent) {
        Phone.app.sendBroadcast(intent)
        Phone.idle()
    }

    @Test
    fun scansConnectsRelaysToastsAndUnbonds() {
        // The association is in place before scanning, and registerReceivers comes first so the
        // broadcasts below reach the service.
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
        service.registerReceivers()

        service.startScan(Phone.TAG_MAC)
        Phone.advertise(tag, -50)
        // An advertisement from the target MAC ends the scan on its own.
        assertTrue("the found tag stops the scan", Phone.leScanner.activeScans.isEmpty())
        Phone.tagConnects(tag)
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.connectionState.value)
        assertEquals(Phone.TAG_MAC, service.connectedDeviceMac.value)
        assertEquals(listOf("MassTag"), service.devices.value.map { it.name })

        // A change from BOND_NONE to BOND_BONDING both toasts and updates the foreground service
        // with STATUS_BONDING.
        broadcast(
            Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, tag)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
        )
        assertEquals("🔐 기기 페어링 중...", toasts.last())
        assertEquals("STATUS_BONDING", Phone.startedServices().last().getStringExtra("EXTRA_STATUS"))

        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF))
        assertEquals("블루투스를 끄는 중...", toasts.last())

        // closeGatt alone drops the state to disconnected, with no further step from the tag.
        service.closeGatt()
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.connectionState.value)

        // setCreatedBond(true) lets createBond succeed, and the adapter then lists the tag as
        // bonded.
        shadowOf(tag).setCreatedBond(true)
        tag.createBond()
        shadowOf(Phone.adapter).setBondedDevices(setOf(tag))
        assertTrue(service.hasBondedDevice())
        service.unbond()
        Phone.idle()
        assertEquals("MassTag 본딩 해제 중...", toasts.last())

        service.unregisterReceivers()
        // Counting before the broadcast shows that an unregistered service ignores adapter
        // changes.
        val count = toasts.size
        broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        assertEquals("no toasts once unregistered", count, toasts.size)
    }

    @Test
    fun tryAutoConnect_associatedThenNothing() {
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
        // With an association, tryAutoConnect toasts, opens one connection and starts the
        // foreground service.
        service.tryAutoConnect()
        Phone.idle()
        assertEquals("🔄 MassTag CDM 자동 연결 중...", toasts.last())
        assertEquals(1, shadowOf(tag).bluetoothGatts.size)
        assertEquals("ACTION_START", Phone.startedServices().first().action)

        // Once the association is removed, the last toast switches to the no-device message.
        Phone.removeCdm()
        service.tryAutoConnect()
        Phone.idle()
        assertEquals("연결할 기기가 없습니다. MAC 주소를 설정해주세요.", toasts.last())
    }
}
