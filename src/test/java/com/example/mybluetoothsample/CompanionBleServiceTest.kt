/*
 * Drives CompanionBleService's presence callbacks directly after Robolectric sets up the service,
 * with the tag associated beforehand. The number of GATT connections on the tag counts connect
 * attempts. That count shows a 10 s throttle between attempts and a skip while a link is
 * connecting or connected.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

/**
 * The system binds CompanionBleService when an associated tag comes in or goes out of range.
 */
@RunWith(AndroidJUnit4::class)
// Instrumented, so the service's System.currentTimeMillis() reads Robolectric's clock.
@Config(instrumentedPackages = ["com.example.mybluetoothsample"])
class CompanionBleServiceTest {

    private lateinit var tag: BluetoothDevice
    private lateinit var service: CompanionBleService
    /**
     * A getter, so each use builds a new association for the tag's MAC.
     */
    private val association get() = Phone.association(Phone.TAG_MAC)

    @Before
    fun boundService() {
        // The throttle's last attempt is process-wide; each test starts with it 10 s back.
        CompanionBleService::class.java.getDeclaredField("lastConnectionAttemptTime")
            .apply { isAccessible = true }
            .setLong(null, ShadowSystem.currentTimeMillis() - 10_000)
        // The throttle field is reset before the service exists, so even the first appearance
        // falls outside the window.
        Phone.ready()
        tag = Phone.device()
        Phone.makeTag(tag)
        Phone.cdm.addAssociation(association)
        // setupService creates the service and runs onCreate before any callback is delivered.
        service = Robolectric.setupService(CompanionBleService::class.java)
    }

    /**
     * Each attempt adds one GATT on the shadow tag.
     */
    private fun gatts() = shadowOf(tag).bluetoothGatts.size

    @Test
    fun appearedThenDisappeared() {
        service.onDeviceAppeared(association)
        val start = Phone.startedServices().first()
        assertEquals("ACTION_START", start.action)
        assertEquals("STATUS_CONNECTING", start.getStringExtra("EXTRA_STATUS"))
        assertEquals("MassTag", start.getStringExtra("EXTRA_DEVICE_NAME"))
        assertEquals(1, gatts())
        Phone.tagConnects(tag)
        assertEquals(BluetoothProfile.STATE_CONNECTED, service.bleConnectionRepository.connectionState.value)

        // Disappearing drops the link and starts ACTION_UPDATE with STATUS_DISCONNECTED and the
        // tag's name.
        service.onDeviceDisappeared(association)
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, service.bleConnectionRepository.connectionState.value)
        val update = Phone.startedServices().last()
        assertEquals("ACTION_UPDATE", update.action)
        assertEquals("STATUS_DISCONNECTED", update.getStringExtra("EXTRA_STATUS"))
        assertEquals("MassTag", update.getStringExtra("EXTRA_DEVICE_NAME"))
    }

    @Test
    fun appearances_throttledFor10s_andSkippedWhileConnectingOrConnected() {
        service.onDeviceAppeared(association)
        assertEquals(1, gatts())
        // disconnect clears the connecting state, so only the throttle can hold back the next
        // calls.
        service.bleConnectionRepository.disconnect()

        // Worked timing: the first attempt is at 0 s. At 4 s, 4 is under 10, so no new GATT opens.
        // At 4 + 6 = 10 s the window has passed and a second GATT appears.
        Phone.idleFor(4_000)
        service.onDeviceAppeared(association) // 4 s after the last attempt
        assertEquals(1, gatts())
        Phone.idleFor(6_000)
        service.onDeviceAppeared(association)
        assertEquals(2, gatts())

        // Another 10 s clears the throttle, so the two skips that follow come from the link state
        // alone.
        Phone.idleFor(10_000)
        service.onDeviceAppeared(association) // still connecting
        assertEquals(2, gatts())
        Phone.tagConnects(tag)
        service.onDeviceAppeared(association) // connected
        assertEquals(2, gatts())
    }
}
