/*
 * Holds process-wide tunnel and account state as StateFlows, each a read-only view over a private
 * mutable flow, so only these setters can write it. Collectors receive the latest value at once
 * and then each change; setting an equal value emits nothing. Defaults are the disconnected state,
 * the auto transport, empty strings and an empty country list, with both account fields null.
 */
package com.pelnedor.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Observable process-wide tunnel state. */
object TunnelState {
    private val _state = MutableStateFlow("disconnected")
    val state: StateFlow<String> = _state
    private val _detail = MutableStateFlow("")
    val detail: StateFlow<String> = _detail
    private val _transport = MutableStateFlow("auto")
    val transport: StateFlow<String> = _transport
    private val _activeTransport = MutableStateFlow("")
    val activeTransport: StateFlow<String> = _activeTransport
    private val _country = MutableStateFlow("")
    val country: StateFlow<String> = _country
    private val _activeCountry = MutableStateFlow("")
    val activeCountry: StateFlow<String> = _activeCountry
    private val _countries = MutableStateFlow<List<String>>(emptyList())
    val countries: StateFlow<List<String>> = _countries
    private val _deviceStatus = MutableStateFlow<AccountView?>(null)
    val deviceStatus: StateFlow<AccountView?> = _deviceStatus
    private val _account = MutableStateFlow<AccountView?>(null)
    val account: StateFlow<AccountView?> = _account

    /**
     * State and detail are two separate writes, so a collector may briefly see the new state with
     * the old detail.
     */
    fun update(state: String, detail: String) {
        _state.value = state
        _detail.value = detail
    }

    fun setTransport(transport: String) {
        _transport.value = transport
    }

    fun setActiveTransport(transport: String) {
        _activeTransport.value = transport
    }

    fun setCountry(country: String) {
        _country.value = country
    }

    fun setActiveCountry(country: String) {
        _activeCountry.value = country
    }

    fun setCountries(list: List<String>) {
        // An empty list is ignored, so the last non-empty country list survives a failed or empty
        // fetch.
        if (list.isNotEmpty()) _countries.value = list
    }

    /** Publish the latest device status; null is ignored. */
    fun setDeviceStatus(a: AccountView?) {
        if (a != null) _deviceStatus.value = a
    }

    /** Publish the latest account view; null is ignored. */
    fun setAccount(a: AccountView?) {
        if (a != null) _account.value = a
    }

    /**
     * The only way to null the account, since setAccount ignores null; deviceStatus has no such
     * reset.
     */
    fun clearAccount() {
        _account.value = null
    }
}
