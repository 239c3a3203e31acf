/*
 * Timer contract that GattAuthenticator implements: start with a timeout and callback, or cancel.
 */
package com.example.mybluetoothsample.bluetooth

interface IGattAuthenticator {
    fun startAuthTimeout(timeoutMs: Long, onTimeout: () -> Unit)
    fun cancelAuthTimeout()
}
