/*
 * Checks how target MAC addresses are entered, stored and turned into a service UUID. The UI test
 * opens the settings screen from Menu, adds, selects and deletes addresses, and goes back. It then
 * builds a new repository over the app's SharedPreferences to show that the list and the selection
 * persist. The repository test uses its own preferences file to check normalisation, duplicates,
 * invalid input and how deleting moves the selection. The last test calls MassTagUuidConverter
 * directly.
 */
package com.example.mybluetoothsample

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.mybluetoothsample.data.repository.MacAddressRepositoryImpl_Factory
import com.example.mybluetoothsample.di.AppModule
import com.example.mybluetoothsample.util.MassTagUuidConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TargetDeviceSettingsTest {

    @get:Rule
    val composeRule = createEmptyComposeRule()

    /**
     * The screen has a single text field, found by its set-text action.
     */
    private fun input() = composeRule.onNode(hasSetTextAction())

    private fun add(raw: String) {
        // Replacing rather than appending means each add starts from an empty field.
        input().performTextReplacement(raw)
        composeRule.onNodeWithText("Add").performClick()
        composeRule.waitForIdle()
    }

    @Test
    fun addSelectDeleteAndBack_survivesRestart() {
        Phone.launch().use {
            composeRule.onNodeWithContentDescription("Menu").performClick()
            composeRule.onNodeWithText("Add New Device").assertExists()

            // Hex only, separators dropped, 12 at most; Add only at 12.
            input().performTextInput("aa:bb-cc:dd:ee")
            input().assertTextEquals("AABBCCDDEE")
            composeRule.onNodeWithText("Add").assertIsNotEnabled()
            // The z and the colons are dropped and the rest uppercased, giving FF123. Only two
            // more digits fit after the ten already typed, so the field ends at twelve with FF.
            input().performTextInput("zf:f1:23")
            input().assertTextEquals("AABBCCDDEEFF")
            composeRule.onNodeWithText("Add").assertIsEnabled().performClick()
            composeRule.waitForIdle()

            // Saved in colon form and selected, as the first one.
            composeRule.onNodeWithText(Phone.TAG_MAC).assertExists()
            composeRule.onNodeWithText("Selected Service UUID").assertExists()
            composeRule.onNodeWithText("AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC").assertExists()

            add("112233445566")
            add("112233445566") // the same again is not listed twice
            composeRule.onAllNodes(hasText(Phone.OTHER_MAC)).assertCountEquals(1)

            composeRule.onNodeWithText(Phone.OTHER_MAC).performClick()
            composeRule.onNodeWithText("11223344-5566-ACEA-CEAA-CCACEACEAACC").assertExists()

            // Deleting the selected one moves the selection to the first left.
            composeRule.onAllNodes(hasContentDescription("Delete"))[1].performClick()
            composeRule.waitForIdle()
            // The second Delete icon belonged to OTHER_MAC, the address added second.
            composeRule.onNodeWithText(Phone.OTHER_MAC).assertDoesNotExist()
            composeRule.onNodeWithText("AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC").assertExists()

            composeRule.onNodeWithContentDescription("Back").performClick()
            composeRule.onNodeWithText("Add New Device").assertDoesNotExist()
            composeRule.onNodeWithText(Phone.TAG_MAC).assertExists()
            // Scanning is enabled now that a target is selected, unlike on a fresh launch.
            composeRule.onNodeWithText("Start Scanning").assertIsEnabled()
        }

        // A restart reads the list and the selection back from the app's SharedPreferences.
        val prefs = AppModule.provideSharedPreferences(Phone.app)
        // A new instance over the same preferences reads what a restarted app would see.
        val restarted = MacAddressRepositoryImpl_Factory.newInstance(prefs)
        assertEquals(listOf(Phone.TAG_MAC), restarted.savedMacAddresses.value)
        assertEquals(Phone.TAG_MAC, restarted.selectedMacAddress.value)
    }

    @Test
    fun repositoryRules_duplicateInvalidAndDeletingTheSelection() {
        // A separate preferences file keeps this test's saves out of the app's own list.
        val prefs = Phone.app.getSharedPreferences("rules", Context.MODE_PRIVATE)
        val repository = MacAddressRepositoryImpl_Factory.newInstance(prefs)

        // The dashed form is stored as AA:BB:CC:DD:EE:FF, so the bare twelve-digit form below is
        // the same address and is refused.
        assertTrue(repository.saveMacAddress("aa-bb-cc-dd-ee-ff"))
        assertFalse("same address in another form", repository.saveMacAddress("AABBCCDDEEFF"))
        assertFalse("not hex", repository.saveMacAddress("GG:BB:CC:DD:EE:FF"))
        assertFalse("too short", repository.saveMacAddress("AA:BB:CC"))
        assertTrue(repository.saveMacAddress(Phone.OTHER_MAC))
        // Addresses stay in the order saved, and the first one saved became the selection.
        assertEquals(listOf(Phone.TAG_MAC, Phone.OTHER_MAC), repository.savedMacAddresses.value)

        // Only a saved address can be selected.
        repository.setSelectedMacAddress("00:00:00:00:00:01")
        // The unknown address is ignored and the selection does not change.
        assertEquals(Phone.TAG_MAC, repository.selectedMacAddress.value)

        // Deleting the selected address moves the selection to the first one left. Deleting the
        // last address clears both the flow and the stored key.
        repository.deleteMacAddress(Phone.TAG_MAC)
        assertEquals(Phone.OTHER_MAC, repository.selectedMacAddress.value)
        repository.deleteMacAddress(Phone.OTHER_MAC)
        assertNull(repository.selectedMacAddress.value)
        assertNull(prefs.getString("selected_mac_address", null))
    }

    @Test
    fun serviceUuidComesFromTheMac() {
        // The six MAC bytes fill the first twelve hex digits, AABBCCDD-EEFF. The rest is the same
        // suffix for every address, as the two UUIDs in the UI test show.
        assertEquals(
            java.util.UUID.fromString("AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC"),
            MassTagUuidConverter.convertMacToServiceUuid("aa:bb:cc:dd:ee:ff"),
        )
        // Surrounding spaces are trimmed and the digits uppercased and split by colons.
        assertEquals("AA:BB:CC:DD:EE:FF", MassTagUuidConverter.normalizeMacAddress(" aabbccddeeff "))
        // Five bytes are too few and throw instead of producing a UUID.
        assertThrows(IllegalArgumentException::class.java) {
            MassTagUuidConverter.convertMacToServiceUuid("AA:BB:CC:DD:EE")
        }
    }
}
