/*
 * Supplies app-wide singletons to the dependency graph: a coroutine scope, the system
 * BluetoothManager and its adapter, and the SharedPreferences file for stored MAC addresses. Each
 * is @Singleton, so every consumer of a type shares one instance, and the adapter is derived from
 * the provided BluetoothManager instead of being looked up a second time.
 */
package com.example.mybluetoothsample.di

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Lives as long as the application. SupervisorJob keeps one failed child from cancelling the
     * others, and Main keeps the Bluetooth callbacks and timers on the UI thread.
     */
    @Provides
    @Singleton
    fun provideCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Provides
    @Singleton
    fun provideBluetoothManager(
        @ApplicationContext context: Context
    ): BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    @Provides
    @Singleton
    fun provideBluetoothAdapter(
        bluetoothManager: BluetoothManager
    ): BluetoothAdapter = bluetoothManager.adapter

    /**
     * Backs MacAddressRepositoryImpl: the saved MAC list and the selected MAC.
     */
    @Provides
    @Singleton
    fun provideSharedPreferences(
        @ApplicationContext context: Context
    ): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The file name of the stored addresses; changing it leaves earlier saved data behind in the
     * old file.
     */
    private const val PREFS_NAME = "mac_address_prefs"
}
