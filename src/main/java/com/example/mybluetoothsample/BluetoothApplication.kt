package com.example.mybluetoothsample

import android.util.Log
import dagger.hilt.android.HiltAndroidApp

/**
 * Application class annotated with @HiltAndroidApp.
 * Serves as the application-level container for Hilt dependency injection.
 */
@HiltAndroidApp
class BluetoothApplication : Hilt_BluetoothApplication() {

    override fun onCreate() {
        super.onCreate()
        // onTerminate is only called in emulated environments, so this log never appears on real
        // devices.
        Log.d("BluetoothApplication", "Application created")
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d("BluetoothApplication", "Application terminated")
    }
}
