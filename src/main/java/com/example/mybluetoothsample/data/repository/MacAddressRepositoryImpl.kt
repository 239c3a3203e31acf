/*
 * Keeps the user's saved MAC addresses and the selected one in SharedPreferences, mirrored in
 * StateFlows for observers. The constructor loads both values once; after that, each change is
 * written to preferences and then pushed to the flow. Input is normalized with
 * MassTagUuidConverter before validation or comparison, so two spellings that normalize alike
 * count as one entry. Saving and deleting keep the selection on a saved entry or clear it to null.
 */
package com.example.mybluetoothsample.data.repository

import android.content.SharedPreferences
import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import com.example.mybluetoothsample.util.MassTagUuidConverter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class MacAddressRepositoryImpl @Inject constructor(
    private val prefs: SharedPreferences
) : MacAddressRepository {

    companion object {
        private const val KEY_MAC_LIST = "saved_mac_addresses"
        private const val KEY_SELECTED_MAC = "selected_mac_address"
    }

    /**
     * Memory keeps insertion order, but the list is persisted as a set and reloaded sorted, so the
     * order can change after a restart.
     */
    private val _savedMacAddresses = MutableStateFlow<List<String>>(emptyList())
    override val savedMacAddresses: StateFlow<List<String>> = _savedMacAddresses.asStateFlow()

    private val _selectedMacAddress = MutableStateFlow<String?>(null)
    override val selectedMacAddress: StateFlow<String?> = _selectedMacAddress.asStateFlow()

    init {
        loadSavedMacAddresses()
        loadSelectedMacAddress()
    }

    override fun saveMacAddress(mac: String): Boolean {
        val normalized = MassTagUuidConverter.normalizeMacAddress(mac)

        // バリデーション
        if (!MassTagUuidConverter.isValidMacAddress(normalized)) {
            return false
        }

        // 現在のリストを取得
        val currentList = _savedMacAddresses.value.toMutableList()

        // 既に存在する場合は保存しない
        if (currentList.contains(normalized)) {
            return false
        }

        // リストに追加して保存
        currentList.add(normalized)
        // apply() writes asynchronously; the flow below is updated at once either way.
        saveMacAddressListToPrefs(currentList)
        _savedMacAddresses.value = currentList

        // 最初のMACアドレスの場合は自動的に選択
        if (currentList.size == 1) {
            setSelectedMacAddress(normalized)
        }

        return true
    }

    override fun deleteMacAddress(mac: String) {
        val normalized = MassTagUuidConverter.normalizeMacAddress(mac)

        // 現在のリストを取得
        val currentList = _savedMacAddresses.value.toMutableList()

        // 削除対象が存在しない場合は何もしない
        if (!currentList.remove(normalized)) {
            return
        }

        // リストを保存
        saveMacAddressListToPrefs(currentList)
        _savedMacAddresses.value = currentList

        // 選択されていたMACアドレスが削除された場合、先頭のMACアドレスを選択（なければ選択解除）
        if (_selectedMacAddress.value == normalized) {
            val newSelected = currentList.firstOrNull()
            setSelectedMacAddress(newSelected ?: "")
        }
    }

    override fun setSelectedMacAddress(mac: String) {
        // An empty string means clear the selection; putString with null removes the key from
        // preferences.
        val normalized = if (mac.isEmpty()) {
            null
        } else {
            MassTagUuidConverter.normalizeMacAddress(mac)
        }

        // 選択するMACアドレスが保存済みリストに存在しない場合は何もしない
        if (normalized != null && normalized !in _savedMacAddresses.value) {
            return
        }

        // プリファレンスに保存
        prefs.edit()
            .putString(KEY_SELECTED_MAC, normalized)
            .apply()

        _selectedMacAddress.value = normalized
    }

    private fun loadSavedMacAddresses() {
        val macSet = prefs.getStringSet(KEY_MAC_LIST, emptySet()) ?: emptySet()
        // Sorting gives a stable order, because a string set carries none.
        _savedMacAddresses.value = macSet.toList().sorted()
    }

    private fun loadSelectedMacAddress() {
        val selected = prefs.getString(KEY_SELECTED_MAC, null)
        _selectedMacAddress.value = selected
    }

    private fun saveMacAddressListToPrefs(macList: List<String>) {
        prefs.edit()
            .putStringSet(KEY_MAC_LIST, macList.toSet())
            .apply()
    }
}
