/*
 * Builds GattConnectionManager by calling the module provider functions in dependency order, as
 * the injection graph would. Everything shares one coroutine scope and one toast flow, whose
 * messages are gathered into toasts. Each test prepares the phone and tag through Phone, calls
 * connectToDevice and drives the shadow GATT into one kind of failure. assertEndedDisconnected
 * then idles the main looper and checks the common end state: closed gatt, cleared MAC,
 * DISCONNECTED step and a failed update to the service. The last test shows that losing an already
 * completed link is reported as disconnected, not failed.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.ConnectionStep
import com.example.mybluetoothsample.bluetooth.GattConnectionManager
import com.example.mybluetoothsample.data.repository.CompanionDeviceRepositoryImpl_Factory
import com.example.mybluetoothsample.di.AppModule
import com.example.mybluetoothsample.di.BluetoothModule
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * GattConnectionManager built from the app's own module, as the Hilt graph builds it: every failed
 * or timed-out step ends disconnected, with a toast and a "failed" notification.
 */
@RunWith(AndroidJUnit4::class)
class GattConnectionRulesTest {

    private val toasts = mutableListOf<String>()
    private lateinit var manager: GattConnectionManager
    private lateinit var tag: BluetoothDevice

    @Before
    fun build() {
        val app = Phone.app
        val scope = AppModule.provideCoroutineScope()
        // Up to 16 extra messages can be buffered before an emitter suspends or tryEmit fails.
        val toastFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
        // The collector appends every toast. Checks read toasts.last() only after idling, so the
        // collector has already run.
        scope.launch { toastFlow.collect { toasts += it } }
        val permissionHelper = BluetoothModule.provideBluetoothPermissionHelper(app)
        val companionDeviceHelper = BluetoothModule.provideCompanionDeviceHelper(app)
        // One permission helper and one companion helper are passed to every part that takes them,
        // as a single graph would share them. The device list starts empty.
        manager = BluetoothModule.provideGattConnectionManager(
            app,
            app.getSystemService(BluetoothManager::class.java)!!,
            permissionHelper,
            BluetoothModule.provideBondingManager(app, Phone.adapter, permissionHelper, toastFlow),
            BluetoothModule.provideGattAuthenticator(permissionHelper, scope),
            BluetoothModule.provideForegroundServiceController(app),
            companionDeviceHelper,
            CompanionDeviceRepositoryImpl_Factory.newInstance(companionDeviceHelper, Phone.adapter, permissionHelper),
            MutableStateFlow<List<BleDevice>>(emptyList()),
            toastFlow,
            scope,
        )
        tag = Phone.device()
    }

    /**
     * Idling first lets the toast collector, the state flows and the service update settle before
     * they are read.
     */
    private fun assertEndedDisconnected(toast: String) {
        Phone.idle()
        assertEquals(toast, toasts.last())
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, manager.connectionState.value)
        assertEquals(ConnectionStep.DISCONNECTED, manager.connectionStep.value)
        assertNull(manager.connectedDeviceMac.value)
        assertTrue(Phone.latestGatt(tag).isClosed)
        // Every failure must end with an ACTION_UPDATE carrying STATUS_FAILED as the last service
        // start.
        val last = Phone.startedServices().last()
        assertEquals("ACTION_UPDATE", last.action)
        assertEquals(BluetoothForegroundService.STATUS_FAILED, last.getStringExtra("EXTRA_STATUS"))
    }

    @Test
    fun noConnectWithoutPermissionOrWithBluetoothOff() {
        // Bluetooth is on but no permission has been granted yet, so the permission check must
        // refuse first.
        shadowOf(Phone.adapter).setEnabled(true)
        manager.connectToDevice(tag)
        Phone.idle()
        assertEquals("블루투스 연결 권한이 없습니다.", toasts.last())

        Phone.grantBluetoothPermissions()
        // Now the permissions are granted and only Bluetooth being off stops the attempt.
        shadowOf(Phone.adapter).setEnabled(false)
        manager.connectToDevice(tag)
        Phone.idle()
        assertEquals("블루투스가 꺼져 있습니다.", toasts.last())

        // Neither refusal ever opened a gatt.
        assertTrue(shadowOf(tag).bluetoothGatts.isEmpty())
        assertEquals(BluetoothProfile.STATE_DISCONNECTED, manager.connectionState.value)
    }

    @Test
    fun missingAuthService_fails() {
        Phone.ready()
        // A random service UUID cannot equal the MAC-derived one, so discovery finds no
        // authentication service.
        Phone.makeTag(tag, serviceUuid = UUID.randomUUID())
        manager.connectToDevice(tag)
        Phone.tagConnects(tag)
        assertEndedDisconnected("인증 서비스를 찾을 수 없습니다.")
    }

    @Test
    fun refusedWrite_fails() {
        Phone.ready()
        Phone.makeTag(tag)
        manager.connectToDevice(tag)
        // The write call itself returns ERROR_UNKNOWN, so authentication fails at once instead of
        // waiting.
        Phone.latestGatt(tag).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN)
        Phone.tagConnects(tag)
        assertEndedDisconnected("인증 데이터 전송 실패")
    }

    @Test
    fun unansweredWrite_timesOut() {
        Phone.ready()
        Phone.makeTag(tag)
        manager.connectToDevice(tag)
        // The tag takes the write but never confirms it.
        val gatt = Phone.latestGatt(tag)
        val callback = gatt.gattCallback
        // The wrapper forwards only connection and discovery callbacks, so onCharacteristicWrite
        // never reaches the manager.
        gatt.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) =
                callback.onConnectionStateChange(g, status, newState)

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = callback.onServicesDiscovered(g, status)
        })
        Phone.tagConnects(tag)
        // Without the write confirmation the manager stays in AUTHENTICATING.
        assertEquals(ConnectionStep.AUTHENTICATING, manager.connectionStep.value)

        // Idling exactly AUTH_TIMEOUT_MS fires the timeout, which ends the attempt like any other
        // failure.
        Phone.idleFor(GattConnectionManager.AUTH_TIMEOUT_MS)
        assertEndedDisconnected("인증 시간 초과")
    }

    @Test
    fun linkDroppedWhileConnecting_fails() {
        Phone.ready()
        manager.connectToDevice(tag)
        // The link drops with status 133 before ever connecting, and that status appears in the
        // failure toast.
        shadowOf(tag).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        assertEndedDisconnected("연결 실패 (status 133)")
    }

    @Test
    fun linkLostAfterCompleting_reportsDisconnected() {
        Phone.ready()
        Phone.makeTag(tag)
        manager.connectToDevice(tag)
        Phone.tagConnects(tag)
        assertEquals(ConnectionStep.COMPLETED, manager.connectionStep.value)
        assertTrue(manager.hasActiveConnection())

        // A drop after COMPLETED gives the connection-lost toast and a STATUS_DISCONNECTED update,
        // not STATUS_FAILED.
        shadowOf(tag).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED)
        Phone.idle()
        assertEquals("연결이 끊어졌습니다.", toasts.last())
        assertEquals(ConnectionStep.DISCONNECTED, manager.connectionStep.value)
        assertEquals(BluetoothForegroundService.STATUS_DISCONNECTED, Phone.startedServices().last().getStringExtra("EXTRA_STATUS"))
    }
}
