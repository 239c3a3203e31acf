/*
 * Sends string payloads to a GATT characteristic and runs one cancellable authentication timer.
 * writeCharacteristic checks the connect permission and the gatt handle, then picks a write type
 * from the characteristic's property bits. It calls either the API 33+ write or the legacy write
 * and reduces both return shapes to a Boolean. startAuthTimeout and cancelAuthTimeout share
 * authTimeoutJob, so at most one timer is pending and a new start replaces the earlier deadline.
 * propertiesToString turns property bits into text for logs.
 */
package com.example.mybluetoothsample.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("DEPRECATION", "unused")
class GattAuthenticator(
    private val permissionHelper: IBluetoothPermissionHelper,
    private val scope: CoroutineScope
) : IGattAuthenticator {

    companion object {
        private const val TAG = "GattAuthenticator"
    }

    // Authentication timeout management
    private var authTimeoutJob: Job? = null

    /**
     * Write data to GATT characteristic with version-specific handling.
     */
    @SuppressLint("MissingPermission")
    fun writeCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic,
        data: String
    ): Boolean {
        Log.i(TAG, "📤 writeCharacteristic called")
        Log.d(TAG, "  Characteristic UUID: ${characteristic.uuid}")
        Log.d(TAG, "  Data to write: \"$data\"")
        // The bytes passed to the write below come from the same toByteArray call, which encodes
        // as UTF-8, so this log shows what is handed to the write.
        Log.d(TAG, "  Data bytes: ${data.toByteArray().contentToString()}")
        Log.d(TAG, "  Characteristic properties: ${characteristic.properties}")

        // This is checked before the gatt handle, so a missing permission is reported even when
        // gatt is also null; both cases return false without writing.
        if (!permissionHelper.hasBluetoothConnectPermission()) {
            Log.e(TAG, "❌ BLUETOOTH_CONNECT permission not granted in writeCharacteristic")
            return false
        }

        gatt ?: run {
            Log.e(TAG, "❌ BluetoothGatt is null")
            return false
        }

        // Kotlin's infix `and` binds tighter than `!=`, so this tests the masked bit; for example,
        // properties 0x0C has both WRITE (0x08) and WRITE_NO_RESPONSE (0x04).
        val supportsWriteNoResponse =
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0
        val supportsWrite =
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0

        // No-response wins when both bits are set, so 0x0C gives WRITE_TYPE_NO_RESPONSE. 0x08
        // alone gives WRITE_TYPE_DEFAULT, and 0x02 (read only) returns false before any write.
        val writeType = when {
            supportsWriteNoResponse -> {
                @Suppress("DEPRECATION")
                BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            }
            supportsWrite -> {
                @Suppress("DEPRECATION")
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            else -> {
                Log.e(TAG, "❌ Characteristic does not support WRITE or WRITE_NO_RESPONSE")
                return false
            }
        }

        Log.i(TAG, "📝 Using write type: ${if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) "WRITE_TYPE_NO_RESPONSE (without response) - Protocol" else "WRITE_TYPE_DEFAULT (with response) - Fallback"} (supportsWriteNoResponse=$supportsWriteNoResponse)")

        // From API 33 the data and write type go into the call and an Int status comes back.
        // Earlier versions need them set on the characteristic and return a Boolean, so result is
        // typed Any.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "Using API 33+ writeCharacteristic method")
            gatt.writeCharacteristic(characteristic, data.toByteArray(), writeType)
        } else {
            @Suppress("DEPRECATION")
            Log.d(TAG, "Using legacy writeCharacteristic method")
            // Both fields must be set before the legacy call, because that call reads writeType
            // and value from the characteristic object itself.
            characteristic.writeType = writeType
            characteristic.value = data.toByteArray()
            gatt.writeCharacteristic(characteristic)
        }

        // This covers both return shapes: an Int equal to SUCCESS from API 33+, or true from the
        // legacy call. Either one means only that the request was accepted for sending.
        if (result == BluetoothStatusCodes.SUCCESS || result == true) {
            Log.i(TAG, "✅ Write characteristic request sent successfully")
            return true
        } else {
            Log.e(TAG, "❌ Write characteristic request failed: $result")
            return false
        }
    }

    /**
     * Start authentication timeout timer.
     */
    override fun startAuthTimeout(timeoutMs: Long, onTimeout: () -> Unit) {
        // Cancelling first means repeated calls restart the countdown instead of stacking timers
        // that would each run their own onTimeout.
        authTimeoutJob?.cancel()
        // The timer runs in the injected scope, so cancelling that scope also stops it, and
        // onTimeout runs on that scope's dispatcher.
        authTimeoutJob = scope.launch {
            delay(timeoutMs)
            Log.w(TAG, "⏰ Authentication timeout - executing callback")
            onTimeout()
        }
        Log.d(TAG, "Authentication timeout started (${timeoutMs}ms)")
    }

    /**
     * Cancel authentication timeout timer.
     */
    override fun cancelAuthTimeout() {
        authTimeoutJob?.let {
            Log.d(TAG, "Cancelling authentication timeout")
            it.cancel()
            // Clearing the field makes a second cancel a silent no-op.
            authTimeoutJob = null
        }
    }

    /**
     * Convert characteristic properties to human-readable string.
     */
    fun propertiesToString(properties: Int): String {
        val props = mutableListOf<String>()
        if (properties and BluetoothGattCharacteristic.PROPERTY_READ != 0) props.add("READ")
        if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) props.add("WRITE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) props.add("WRITE_NO_RESPONSE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE != 0) props.add("SIGNED_WRITE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) props.add("NOTIFY")
        if (properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) props.add("INDICATE")
        if (properties and BluetoothGattCharacteristic.PROPERTY_BROADCAST != 0) props.add("BROADCAST")
        if (properties and BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS != 0) props.add("EXTENDED_PROPS")
        // For example, 0x12 gives "READ, NOTIFY" and 0 gives "NONE". Names follow the order of the
        // checks above, not bit order, so 0x0C gives "WRITE, WRITE_NO_RESPONSE".
        return if (props.isEmpty()) "NONE" else props.joinToString(", ")
    }
}
