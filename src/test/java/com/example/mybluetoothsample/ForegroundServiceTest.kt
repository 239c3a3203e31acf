/*
 * Runs BluetoothForegroundService directly through Robolectric's ServiceController, feeding it
 * intents built by command. notificationText reads the live notification. The tests cover the
 * rescan and retry loop against the LE scanner shadow. They also cover a sticky restart with a
 * null intent that falls back to the saved MAC, and status updates that change only the
 * notification text. The last two tests check onTaskRemoved, which restarts the service while a
 * target remains and stops it otherwise. Because started services are only recorded, intents the
 * app sends to the service are replayed into the running controller by hand.
 */
package com.example.mybluetoothsample

import android.app.Notification
import android.bluetooth.BluetoothDevice
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.bluetooth.BleScanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * BluetoothForegroundService keeps the link: it rescans for the target when the link is down,
 * retries every 17 s and stops scanning once connected.
 */
@RunWith(AndroidJUnit4::class)
class ForegroundServiceTest {

    private lateinit var tag: BluetoothDevice

    @Before
    fun phoneAndTag() {
        Phone.ready()
        tag = Phone.device()
        Phone.makeTag(tag)
        Phone.cdm.addAssociation(Phone.association(Phone.TAG_MAC))
    }

    /**
     * Builds a service command with the device name set. A null status or mac leaves that extra
     * out entirely, which is how the tests model a missing target. By default mac is TAG_MAC.
     */
    private fun command(action: String, status: String? = null, mac: String? = Phone.TAG_MAC) =
        Intent(Phone.app, BluetoothForegroundService::class.java).setAction(action)
            .putExtra("EXTRA_DEVICE_NAME", "MassTag")
            .apply {
                status?.let { putExtra("EXTRA_STATUS", it) }
                mac?.let { putExtra("EXTRA_MAC_ADDRESS", it) }
            }

    /**
     * Runs onCreate, then onStartCommand with flags 0 and start id 1. Later commands on the same
     * controller use start ids 2 and 3.
     */
    private fun start(intent: Intent): ServiceController<BluetoothForegroundService> =
        Robolectric.buildService(BluetoothForegroundService::class.java, intent).create().startCommand(0, 1)

    private fun ServiceController<BluetoothForegroundService>.notificationText(): String {
        // lastForegroundNotification holds only what startForeground received. Notification 1001
        // in the manager reflects later updates, so it is preferred, and the foreground one is
        // used when nothing was posted under 1001.
        val notification = shadowOf(get()).lastForegroundNotification.let {
            shadowOf(Phone.app.getSystemService(android.app.NotificationManager::class.java)).getNotification(1001) ?: it
        }
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }

    @Test
    fun disconnectedStart_rescansRetriesEvery17s_andStopsOnceConnected() {
        // The lowercase MAC still finds the tag when it advertises below.
        val service = start(command("ACTION_START", "STATUS_DISCONNECTED", mac = Phone.TAG_MAC.lowercase()))
        // The disconnected text is what startForeground received. The scan that starts right away
        // has already replaced it in the posted notification.
        assertEquals(
            "MassTag 연결 끊김 - 재검색 중...",
            shadowOf(service.get()).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        assertEquals("🔍 MassTag 검색 중...", service.notificationText())
        assertEquals(1, Phone.leScanner.activeScans.size)

        // The scan ends by itself after SCAN_PERIOD_MS. Idling the remaining 17_000 -
        // SCAN_PERIOD_MS lands exactly at 17 s from the start, when the retry scan begins.
        Phone.idleFor(BleScanner.SCAN_PERIOD_MS)
        assertTrue(Phone.leScanner.activeScans.isEmpty())
        Phone.idleFor(17_000 - BleScanner.SCAN_PERIOD_MS)
        assertEquals("retried after 17 s", 1, Phone.leScanner.activeScans.size)

        // A matching advertisement stops the scan and switches the text to connecting.
        Phone.advertise(tag, -55)
        assertTrue(Phone.leScanner.activeScans.isEmpty())
        assertEquals("MassTag 연결 중...", service.notificationText())
        Phone.tagConnects(tag)

        // The connection reports through a recorded ACTION_UPDATE intent. The test replays it into
        // the same service instance as start id 2.
        val connected = Phone.startedServices().last { it.action == "ACTION_UPDATE" }
        assertEquals("STATUS_CONNECTED", connected.getStringExtra("EXTRA_STATUS"))
        service.withIntent(connected).startCommand(0, 2)
        assertEquals("✅ MassTag 연결됨", service.notificationText())

        // A full retry period after connecting starts no scan.
        Phone.idleFor(17_000)
        assertTrue("no rescan while connected", Phone.leScanner.activeScans.isEmpty())
    }

    @Test
    fun stickyRestart_withANullIntent_rescansForTheSavedMac() {
        // The service is only created, not started. The MAC is saved through its own repository
        // first, so the null-intent path has a target to fall back on.
        val service = Robolectric.buildService(BluetoothForegroundService::class.java).create()
        service.get().macAddressRepository.saveMacAddress(Phone.TAG_MAC)
        service.get().onStartCommand(null, 0, 1)
        assertEquals(1, Phone.leScanner.activeScans.size)
        // No intent means no device name, so the generic searching text is shown.
        assertEquals("🔍 기기 검색 중...", service.notificationText())
    }

    @Test
    fun withoutATargetMac_nothingIsScanned() {
        // Without a MAC there is nothing to scan for, but the status text still follows
        // EXTRA_STATUS.
        val service = start(command("ACTION_START", "STATUS_DISCONNECTED", mac = null))
        assertTrue(Phone.leScanner.activeScans.isEmpty())
        assertEquals("MassTag 연결 끊김 - 재검색 중...", service.notificationText())
    }

    @Test
    fun updateToDisconnected_whileConnected_doesNotScan() {
        // The app's shared connection repository is connected first, so the service sees a live
        // link when the disconnected update arrives.
        val connection = Phone.app.bleConnectionRepository
        connection.connectToDevice(tag)
        Phone.tagConnects(tag)

        val service = start(command("ACTION_UPDATE", "STATUS_DISCONNECTED"))
        assertTrue(Phone.leScanner.activeScans.isEmpty())
        assertEquals("MassTag 연결 끊김 - 재검색 중...", service.notificationText())

        // Bonding and failed updates only rewrite the text and start no scan.
        service.withIntent(command("ACTION_UPDATE", "STATUS_BONDING")).startCommand(0, 2)
        assertEquals("MassTag 페어링 중...", service.notificationText())
        service.withIntent(command("ACTION_UPDATE", "STATUS_FAILED")).startCommand(0, 3)
        assertEquals("MassTag 연결 실패 - 재검색 중...", service.notificationText())
    }

    @Test
    fun taskRemoved_restartsWhileATargetExists_stopEndsIt() {
        val service = start(command("ACTION_START", "STATUS_CONNECTING"))
        // This call comes before onTaskRemoved so that the single() check below sees only the
        // restart intent.
        Phone.startedServices()
        // With a target known, task removal schedules an ACTION_START that carries the MAC.
        service.get().onTaskRemoved(null)
        val restart = Phone.startedServices().single()
        assertEquals("ACTION_START", restart.action)
        assertEquals(Phone.TAG_MAC, restart.getStringExtra("EXTRA_MAC_ADDRESS"))

        // ACTION_STOP ends both the foreground state and the service itself.
        service.withIntent(command("ACTION_STOP")).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun taskRemoved_withoutTarget_stops() {
        // After Phone.removeCdm and with no MAC in the command, the service has no target. Task
        // removal then stops it and starts nothing.
        Phone.removeCdm()
        val service = start(command("ACTION_START", "STATUS_CONNECTING", mac = null))
        service.get().onTaskRemoved(null)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(Phone.startedServices().isEmpty())
    }
}
