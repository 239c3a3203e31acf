package com.example.mybluetoothsample

import android.util.Log
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * Application class annotated with @HiltAndroidApp.
 * Serves as the application-level container for Hilt dependency injection.
 */
@HiltAndroidApp
class BluetoothApplication : Hilt_BluetoothApplication() {

    @Inject
    lateinit var bleConnectionRepository: BleConnectionRepository

    override fun onCreate() {
        super.onCreate()
        // The Bluetooth on/off toasts and the bond receiver run for as long as the app does.
        bleConnectionRepository.registerReceivers()
        // onTerminate is only called in emulated environments, so this log never appears on real
        // devices.
        Log.d("BluetoothApplication", "Application created")
    }

    override fun onTerminate() {
        bleConnectionRepository.unregisterReceivers()
        super.onTerminate()
        Log.d("BluetoothApplication", "Application terminated")
    }
}
