/*
 * Launches the activity and drives the bond and adapter broadcast receivers it registers, checking
 * each resulting toast, then unbonds through MainViewModel. toastAfter pairs each broadcast with
 * its toast by idling both Phone and Compose before reading the latest one.
 */
package com.example.mybluetoothsample

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The receivers the app registers when it starts, and unbonding through the view model.
 */
@RunWith(AndroidJUnit4::class)
class BondingAndAdapterTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * Both idles run before reading, so work posted by the receiver and any recomposition have
     * finished.
     */
    private fun toastAfter(broadcast: Intent): String {
        Phone.app.sendBroadcast(broadcast)
        Phone.idle()
        composeRule.waitForIdle()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Carries the previous bond state too, since the toast depends on the pair.
     */
    private fun bondChange(device: BluetoothDevice, state: Int, previous: Int) =
        Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)

    private fun adapterState(state: Int) =
        Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)

    @Test
    fun bondStateBroadcasts_showToasts() {
        Phone.ready()
        val tag = Phone.device()
        Phone.launch().use {
            assertEquals("🔐 기기 페어링 중...", toastAfter(bondChange(tag, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)))
            assertEquals("✅ 페어링 완료 - 연결 중...", toastAfter(bondChange(tag, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING)))
            // BOND_NONE reads two ways: after BOND_BONDED it is a removed pairing, after
            // BOND_BONDING a failed one.
            assertEquals("🔓 페어링 해제됨", toastAfter(bondChange(tag, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED)))
            assertEquals("❌ 페어링 실패", toastAfter(bondChange(tag, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)))
        }
    }

    @Test
    fun adapterStateBroadcasts_showToasts() {
        Phone.launch().use {
            // Only EXTRA_STATE is set; these broadcasts carry no device.
            assertEquals("블루투스를 끄는 중...", toastAfter(adapterState(BluetoothAdapter.STATE_TURNING_OFF)))
            assertEquals("블루투스가 꺼졌습니다.", toastAfter(adapterState(BluetoothAdapter.STATE_OFF)))
            assertEquals("블루투스를 켜는 중...", toastAfter(adapterState(BluetoothAdapter.STATE_TURNING_ON)))
            assertEquals("블루투스가 켜졌습니다.", toastAfter(adapterState(BluetoothAdapter.STATE_ON)))
        }
    }

    @Test
    fun unbond_removesTheSystemBond() {
        Phone.ready()
        val tag = Phone.device()
        // setCreatedBond(true) lets createBond move the tag to BOND_BONDED, and the adapter lists
        // it, so the view model sees one bond.
        shadowOf(tag).setCreatedBond(true)
        tag.createBond()
        shadowOf(Phone.adapter).setBondedDevices(setOf(tag))

        Phone.launch().use { scenario ->
            val viewModel = Phone.viewModel(scenario)
            assertTrue(viewModel.hasBondedDevice())

            viewModel.unbond()
            Phone.idle()
            composeRule.waitForIdle()
            assertEquals("MassTag 본딩 해제 중...", ShadowToast.getTextOfLatestToast())
            // The shadow device itself is back at BOND_NONE.
            assertEquals(BluetoothDevice.BOND_NONE, tag.bondState)

            // With no bonded devices, hasBondedDevice is false and unbond toasts that none was
            // found.
            shadowOf(Phone.adapter).setBondedDevices(emptySet())
            assertFalse(viewModel.hasBondedDevice())
            viewModel.unbond()
            Phone.idle()
            composeRule.waitForIdle()
            assertEquals("본딩된 기기를 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast())

            // Even a listed bond is ignored while the adapter is disabled.
            shadowOf(Phone.adapter).setBondedDevices(setOf(tag))
            shadowOf(Phone.adapter).setEnabled(false)
            assertFalse("Bluetooth off reads as no bond", viewModel.hasBondedDevice())
        }
    }
}
