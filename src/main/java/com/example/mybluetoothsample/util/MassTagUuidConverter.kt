/*
 * Validates and normalises MAC strings and turns a valid one into the tag's service UUID.
 * normalizeMacAddress is the shared first step: validation matches its output against MAC_PATTERN,
 * and the conversion validates before it strips the colons again.
 */
package com.example.mybluetoothsample.util

import java.util.UUID

/**
 * MAC address rules shared by the repository, the view model and the device cards, and the
 * derivation of a tag's service UUID from its MAC address.
 */
object MassTagUuidConverter {

    /**
     * Matches only the normalised form, six uppercase hex pairs joined by colons, so raw input
     * must go through normalizeMacAddress first.
     */
    private val MAC_PATTERN = Regex("^[0-9A-F]{2}(:[0-9A-F]{2}){5}$")

    /**
     * Both separators and plain hex count, in either case, e.g. "aa-bb-cc-dd-ee-ff",
     * "AABBCCDDEEFF" and "AA:BB:CC:DD:EE:FF".
     */
    fun isValidMacAddress(mac: String): Boolean = MAC_PATTERN.matches(normalizeMacAddress(mac))

    /**
     * Uppercases and joins the hex pairs with colons, e.g. "aabbccddeeff" becomes
     * "AA:BB:CC:DD:EE:FF". Input that does not hold 12 characters once separators are dropped comes
     * back trimmed and uppercased only, so it stays invalid.
     */
    fun normalizeMacAddress(mac: String): String {
        val cleaned = mac.trim().uppercase().replace(":", "").replace("-", "")
        // Length is the only test here, so "GGGGGGGGGGGG" still becomes "GG:GG:GG:GG:GG:GG" and is
        // rejected later by the pattern.
        return if (cleaned.length == 12) cleaned.chunked(2).joinToString(":") else mac.trim().uppercase()
    }

    /**
     * The first eight hex digits form the first group, the last four the second; the other three
     * groups are fixed: "AA:BB:CC:DD:EE:FF" gives AABBCCDD-EEFF-ACEA-CEAA-CCACEACEAACC.
     *
     * @throws IllegalArgumentException when [mac] is not a MAC address
     */
    fun convertMacToServiceUuid(mac: String): UUID {
        require(isValidMacAddress(mac)) { "Invalid MAC address: $mac" }
        // After the require this is always 12 hex digits, so both substrings below are in range.
        val hex = normalizeMacAddress(mac).replace(":", "")
        return UUID.fromString("${hex.substring(0, 8)}-${hex.substring(8, 12)}-$SERVICE_UUID_SUFFIX")
    }

    private const val SERVICE_UUID_SUFFIX = "ACEA-CEAA-CCACEACEAACC"
}
