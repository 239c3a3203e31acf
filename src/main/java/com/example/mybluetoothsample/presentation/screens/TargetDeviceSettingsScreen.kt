/*
 * Builds a Compose settings screen where the user can see a service UUID derived from the selected
 * MAC address, type in a new 12-hex-digit address, and select or delete saved addresses. The only
 * state the screen owns is the text in the input field. The selected address and the saved list
 * come in as parameters, and every change goes out through the callbacks, so the list changes only
 * when the caller passes new values back. Each keystroke is cleaned by filterMacInput. On Add,
 * formatMacAddress turns the raw hex into colon-separated form before onAddMacAddress runs.
 * macToServiceUuid builds the UUID text shown for the current selection.
 */
package com.example.mybluetoothsample.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.mybluetoothsample.presentation.components.DSCard
import com.example.mybluetoothsample.presentation.theme.ComponentSize
import com.example.mybluetoothsample.presentation.theme.MassTagColors
import com.example.mybluetoothsample.presentation.theme.MassTagTypography
import com.example.mybluetoothsample.presentation.theme.Radius
import com.example.mybluetoothsample.presentation.theme.Spacing

/**
 * Device settings screen for managing MAC addresses and selected device.
 *
 * Displays:
 * - Service UUID derived from the currently selected MAC address (read-only)
 * - Add new device input with hex validation
 * - List of saved devices with selection indicators
 * - Delete button for saved devices
 * - Empty state when no devices are saved
 *
 * @param selectedMacAddress Currently selected MAC address, or null
 * @param savedMacAddresses List of saved MAC addresses
 * @param onSelectMacAddress Callback when a device is selected
 * @param onAddMacAddress Callback when a new MAC address is added
 * @param onDeleteMacAddress Callback when a MAC address is deleted
 * @param onNavigateBack Callback when back button is pressed
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TargetDeviceSettingsScreen(
    selectedMacAddress: String?,
    savedMacAddresses: List<String>,
    onSelectMacAddress: (String) -> Unit,
    onAddMacAddress: (String) -> Unit,
    onDeleteMacAddress: (String) -> Unit,
    onNavigateBack: () -> Unit
) {
    // Holds only the cleaned, uppercase hex digits, at most 12 and with no colons, because every
    // edit passes through filterMacInput first. It uses remember rather than rememberSaveable, so
    // the text is kept across recompositions only while this screen stays in composition.
    var newMacInput by remember { mutableStateOf("") }

    // The scaffold padding is applied before verticalScroll so the content starts below the top
    // bar. The Spacing.lg padding comes after it, so that inset is part of the scrolling content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Device Settings") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White
                )
            )
        },
        containerColor = MassTagColors.gray50
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(Spacing.lg)
        ) {
            // Selected Service UUID Section
            if (selectedMacAddress != null) {
                // Shown only when a selection exists; with a null selection both the UUID card and
                // its spacer are left out.
                SelectedUuidSection(macAddress = selectedMacAddress)
                Spacer(modifier = Modifier.height(Spacing.lg))
            }

            // Add New Device Section
            AddNewDeviceSection(
                macInput = newMacInput,
                onMacInputChange = { input ->
                    newMacInput = filterMacInput(input)
                },
                onAddClick = {
                    if (newMacInput.length == 12) {
                        // The address is formatted before the field is cleared, because formatting
                        // reads newMacInput. For example, input "AABBCCDDEEFF" is sent as
                        // "AA:BB:CC:DD:EE:FF" and the field then goes back to empty. The length
                        // check repeats the button's enabled rule, so a click can never send a
                        // partial address.
                        onAddMacAddress(formatMacAddress(newMacInput))
                        newMacInput = ""
                    }
                },
                isAddEnabled = newMacInput.length == 12
            )

            // Always placed between the add card and the saved list, whether or not the UUID card
            // above is shown.
            Spacer(modifier = Modifier.height(Spacing.lg))

            // Saved Devices Section
            SavedDevicesSection(
                savedMacAddresses = savedMacAddresses,
                selectedMacAddress = selectedMacAddress,
                onSelectMacAddress = onSelectMacAddress,
                onDeleteMacAddress = onDeleteMacAddress
            )
        }
    }
}

/**
 * Section displaying the currently selected service UUID.
 */
@Composable
private fun SelectedUuidSection(
    macAddress: String
) {
    // Renders a badge, a label and the UUID string derived from the given address in one
    // horizontal row.
    DSCard {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(ComponentSize.cardIconSize)
                    .background(
                        color = MassTagColors.primary50,
                        shape = RoundedCornerShape(Radius.sm)
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "QR",
                    style = MassTagTypography.caption2,
                    color = MassTagColors.primary500
                )
            }

            Spacer(modifier = Modifier.width(Spacing.md))

            Column {
                Text(
                    text = "Selected Service UUID",
                    style = MassTagTypography.caption,
                    color = MassTagColors.gray500
                )
                Spacer(modifier = Modifier.height(Spacing.xs))
                // If the address does not have exactly 12 characters once colons and dashes are
                // removed, macToServiceUuid returns an empty string, so this line shows as blank
                // under the label.
                Text(
                    text = macToServiceUuid(macAddress),
                    style = MassTagTypography.mono,
                    color = MassTagColors.gray900
                )
            }
        }
    }
}

/**
 * Section for adding new device manually.
 */
@Composable
private fun AddNewDeviceSection(
    macInput: String,
    onMacInputChange: (String) -> Unit,
    onAddClick: () -> Unit,
    isAddEnabled: Boolean
) {
    DSCard {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(ComponentSize.iconSize),
                    tint = MassTagColors.primary500
                )
                Spacer(modifier = Modifier.width(Spacing.sm))
                Text(
                    text = "Add New Device",
                    style = MassTagTypography.subheadline,
                    color = MassTagColors.gray900
                )
            }

            Spacer(modifier = Modifier.height(Spacing.md))

            // The text field takes weight(1f), so it fills whatever width the Add button leaves,
            // with Spacing.sm between them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm)
            ) {
                // The field shows macInput exactly as the caller holds it, and onValueChange hands
                // raw edits to the parent for filtering. Pasting "aa:bb:cc:dd:ee:ff" therefore
                // appears as "AABBCCDDEEFF". KeyboardCapitalization.Characters only asks the
                // keyboard for capitals; uppercase is actually enforced by filterMacInput.
                OutlinedTextField(
                    value = macInput,
                    onValueChange = onMacInputChange,
                    modifier = Modifier.weight(1f),
                    textStyle = MassTagTypography.mono.copy(color = MassTagColors.gray900),
                    placeholder = {
                        Text(
                            text = "AABBCCDDEEFF",
                            style = MassTagTypography.mono.copy(color = MassTagColors.gray400)
                        )
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(Radius.md),
                    colors = OutlinedTextFieldDefaults.colors(
                        cursorColor = MassTagColors.primary500,
                        focusedBorderColor = MassTagColors.primary500,
                        unfocusedBorderColor = MassTagColors.gray300
                    )
                )

                // Enabled only while the input holds exactly 12 hex digits, so the disabled colors
                // appear for anything from 0 to 11 digits.
                Button(
                    onClick = onAddClick,
                    enabled = isAddEnabled,
                    shape = RoundedCornerShape(Radius.md),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MassTagColors.primary500.copy(alpha = 0.7f),
                        disabledContainerColor = MassTagColors.primary500.copy(alpha = 0.3f)
                    )
                ) {
                    Text(text = "Add")
                }
            }

            Spacer(modifier = Modifier.height(Spacing.sm))

            // The hint matches the limits in filterMacInput: 12 hex digits with no separators.
            Text(
                text = "Format: XXXXXXXXXXXX (12 hex characters)",
                style = MassTagTypography.caption2,
                color = MassTagColors.gray400
            )
        }
    }
}

/**
 * Section displaying list of saved devices with selection and deletion.
 */
@Composable
private fun SavedDevicesSection(
    savedMacAddresses: List<String>,
    selectedMacAddress: String?,
    onSelectMacAddress: (String) -> Unit,
    onDeleteMacAddress: (String) -> Unit
) {
    DSCard {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "☰",
                    style = MassTagTypography.subheadline,
                    color = MassTagColors.primary500
                )
                Spacer(modifier = Modifier.width(Spacing.sm))
                Text(
                    text = "Saved Devices",
                    style = MassTagTypography.subheadline,
                    color = MassTagColors.gray900
                )
            }

            Spacer(modifier = Modifier.height(Spacing.md))

            HorizontalDivider(color = MassTagColors.gray200)

            // An empty list shows a placeholder in place of rows; the divider above it still
            // draws.
            if (savedMacAddresses.isEmpty()) {
                // Empty state
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Spacing.xl),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "📦",
                        style = MassTagTypography.headline
                    )
                    Spacer(modifier = Modifier.height(Spacing.sm))
                    Text(
                        text = "No devices added",
                        style = MassTagTypography.body,
                        color = MassTagColors.gray400,
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // Device list
                savedMacAddresses.forEach { mac ->
                    val isSelected = selectedMacAddress?.equals(mac, ignoreCase = true) == true

                    // The selected row is found by a case-insensitive comparison, so a selection
                    // of "aa:bb:cc:dd:ee:ff" still marks a saved "AA:BB:CC:DD:EE:FF". A null
                    // selection marks no row. Each lambda captures its own mac, so select and
                    // delete act on that row's address.
                    SavedDeviceItem(
                        mac = mac,
                        isSelected = isSelected,
                        onSelect = { onSelectMacAddress(mac) },
                        onDelete = { onDeleteMacAddress(mac) }
                    )

                    // A divider goes between rows. Rows are compared by string value with the last
                    // entry, and no divider follows a row whose value equals it.
                    if (mac != savedMacAddresses.last()) {
                        HorizontalDivider(color = MassTagColors.gray100)
                    }
                }
            }
        }
    }
}

/**
 * Individual saved device item with selection indicator and delete button.
 */
@Composable
private fun SavedDeviceItem(
    mac: String,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onDelete: () -> Unit
) {
    // Modifier order matters here. The background and clickable come before the padding, so the
    // highlight and the tap area both include the vertical padding. Tapping anywhere on the row
    // calls onSelect.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isSelected) MassTagColors.primary50.copy(alpha = 0.5f)
                else Color.Transparent
            )
            .clickable(onClick = onSelect)
            .padding(vertical = Spacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection indicator
        if (isSelected) {
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = "Selected",
                modifier = Modifier.size(ComponentSize.iconSize),
                tint = MassTagColors.primary500
            )
        } else {
            // An empty outlined circle the same size as the check icon keeps the address text in
            // unselected rows lined up with selected ones.
            Box(
                modifier = Modifier
                    .size(ComponentSize.iconSize)
                    .background(
                        color = Color.Transparent,
                        shape = CircleShape
                    )
                    .border(
                        width = 2.dp,
                        color = MassTagColors.gray300,
                        shape = CircleShape
                    )
            )
        }

        Spacer(modifier = Modifier.width(Spacing.md))

        // The weight pushes the delete button to the row's end, whatever the length of the
        // address.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = mac,
                style = MassTagTypography.mono,
                color = MassTagColors.gray900
            )
            if (isSelected) {
                Spacer(modifier = Modifier.height(Spacing.xs))
                Text(
                    text = "Selected",
                    style = MassTagTypography.caption2,
                    color = MassTagColors.primary500
                )
            }
        }

        // Calls onDelete, which SavedDevicesSection bound to this row's address.
        IconButton(onClick = onDelete) {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete",
                tint = MassTagColors.gray400
            )
        }
    }
}

/**
 * Keeps only hex characters (uppercased, without colons or dashes), at most 12.
 */
private fun filterMacInput(input: String): String {
    // Uppercasing first lets lowercase letters pass the hex filter. Colons and dashes are dropped,
    // and so is any other non-hex character, such as spaces. take(12) cuts off the rest. For
    // example, "aa-bb-cc-dd-ee-ff-11" becomes "AABBCCDDEEFF".
    return input.uppercase()
        .replace(":", "")
        .replace("-", "")
        .filter { it in "0123456789ABCDEF" }
        .take(12)
}

/**
 * Formats MAC address with colons (XX:XX:XX:XX:XX:XX) from raw hex string.
 */
private fun formatMacAddress(input: String): String {
    // This repeats the cleaning in filterMacInput, so input that has not been filtered still
    // formats correctly.
    val cleaned = input.uppercase()
        .replace(":", "")
        .replace("-", "")
        .filter { it in "0123456789ABCDEF" }
        .take(12)

    // Splits the cleaned digits into pairs joined by colons, so "AABBCCDDEEFF" becomes
    // "AA:BB:CC:DD:EE:FF". Shorter input gives fewer groups, and an odd count leaves a single
    // final digit, so "AAB" gives "AA:B".
    return cleaned.chunked(2).joinToString(":")
}

/**
 * Formats raw MAC string to display with colons.
 */
private fun formatMacDisplay(input: String): String {
    // Unlike formatMacAddress, this does no cleaning or uppercasing; it only pairs up the
    // characters it receives, so "aabbcc" gives "aa:bb:cc".
    if (input.isEmpty()) return ""
    return input.chunked(2).joinToString(":")
}

/**
 * Converts MAC address to service UUID string.
 */
private fun macToServiceUuid(mac: String): String {
    // Only colons and dashes are removed here. Other characters are kept, so the length check
    // below counts them too.
    val cleaned = mac.uppercase().replace(":", "").replace("-", "")
    // Anything other than 12 characters gives an empty string rather than a partial UUID, which
    // the UUID card shows as a blank value.
    if (cleaned.length != 12) return ""

    // The first 8 digits form the first group and the last 4 form the second. Together with the
    // fixed tail this gives the 8-4-4-4-12 grouping of a UUID string: "AA:BB:CC:DD:EE:FF" becomes
    // "AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC".
    val part1 = cleaned.substring(0, 8)
    val part5 = cleaned.substring(8, 12)
    return "$part1-$part5-ACEA-CEAA-CCACEACEAACC"
}
