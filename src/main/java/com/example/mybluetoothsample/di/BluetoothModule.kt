/*
 * Tells Hilt how to build the app-wide Bluetooth objects, each as a singleton, and wires them
 * together. One toast message flow and one device list flow are created here and handed to each
 * manager that asks for them. Messages from bonding, scanning and connecting therefore land in a
 * single stream. BluetoothAdapter, BluetoothManager and CoroutineScope come in as parameters from
 * the singleton graph. GattConnectionManager sits at the end of the chain: it depends on the
 * bonding manager, the authenticator, the foreground service controller, and both the CDM helper
 * and the repository wrapping it.
 */
package com.example.mybluetoothsample.di

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.example.mybluetoothsample.CompanionDeviceHelper
import com.example.mybluetoothsample.bluetooth.BleDevice
import com.example.mybluetoothsample.bluetooth.BleScanner
import com.example.mybluetoothsample.bluetooth.BluetoothPermissionHelper
import com.example.mybluetoothsample.bluetooth.BondingManager
import com.example.mybluetoothsample.bluetooth.ForegroundServiceController
import com.example.mybluetoothsample.bluetooth.GattAuthenticator
import com.example.mybluetoothsample.bluetooth.GattConnectionManager
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper
import com.example.mybluetoothsample.bluetooth.IForegroundServiceController
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

@Module
@InstallIn(SingletonComponent::class)
object BluetoothModule {

    @Provides
    @Singleton
    fun provideToastMessageFlow(): MutableSharedFlow<String> = MutableSharedFlow(extraBufferCapacity = 16)

    @Provides
    @Singleton
    fun provideDevicesFlow(): MutableStateFlow<List<BleDevice>> = MutableStateFlow(emptyList())

    @Provides
    @Singleton
    fun provideBluetoothPermissionHelper(
        @ApplicationContext context: Context
    ): IBluetoothPermissionHelper {
        return BluetoothPermissionHelper(context)
    }

    @Provides
    @Singleton
    fun provideForegroundServiceController(
        @ApplicationContext context: Context
    ): IForegroundServiceController {
        return ForegroundServiceController(context)
    }

    @Provides
    @Singleton
    fun provideGattAuthenticator(
        permissionHelper: IBluetoothPermissionHelper,
        scope: CoroutineScope
    ): GattAuthenticator {
        // Uses the singleton permission helper shared with the other managers instead of building
        // its own.
        return GattAuthenticator(permissionHelper, scope)
    }

    @Provides
    @Singleton
    fun provideCompanionDeviceHelper(
        @ApplicationContext context: Context
    ): CompanionDeviceHelper {
        return CompanionDeviceHelper(context)
    }

    @Provides
    @Singleton
    fun provideBondingManager(
        @ApplicationContext context: Context,
        bluetoothAdapter: BluetoothAdapter,
        permissionHelper: IBluetoothPermissionHelper,
        toastMessage: MutableSharedFlow<String>
    ): BondingManager {
        // The bond-state callback ignores all three arguments, so bond changes seen by
        // BondingManager are not forwarded anywhere from this binding.
        return BondingManager(
            context = context,
            bluetoothAdapter = bluetoothAdapter,
            permissionHelper = permissionHelper,
            toastMessage = toastMessage,
            onBondStateChanged = { _, _, _ -> /* 何もしない */ }
        )
    }

    @Provides
    @Singleton
    fun provideGattConnectionManager(
        @ApplicationContext context: Context,
        bluetoothManager: BluetoothManager,
        permissionHelper: IBluetoothPermissionHelper,
        bondingManager: BondingManager,
        authenticator: GattAuthenticator,
        foregroundServiceController: IForegroundServiceController,
        companionDeviceHelper: CompanionDeviceHelper,
        companionDeviceRepository: CompanionDeviceRepository,
        devices: MutableStateFlow<List<BleDevice>>,
        toastMessage: MutableSharedFlow<String>,
        scope: CoroutineScope
    ): GattConnectionManager {
        // The companionDeviceRepository argument is the CompanionDeviceRepositoryImpl bound in
        // RepositoryModule. It forwards to the same companionDeviceHelper singleton passed
        // alongside it.
        return GattConnectionManager(
            context = context,
            bluetoothManager = bluetoothManager,
            permissionHelper = permissionHelper,
            bondingManager = bondingManager,
            authenticator = authenticator,
            foregroundServiceController = foregroundServiceController,
            companionDeviceHelper = companionDeviceHelper,
            companionDeviceRepository = companionDeviceRepository,
            devices = devices,
            toastMessage = toastMessage,
            scope = scope
        )
    }

    @Provides
    @Singleton
    fun provideBleScanner(
        @ApplicationContext context: Context,
        bluetoothAdapter: BluetoothAdapter,
        permissionHelper: IBluetoothPermissionHelper,
        toastMessage: MutableSharedFlow<String>,
        scope: CoroutineScope
    ): BleScanner {
        // Receives the same toast flow as the bonding and connection managers.
        return BleScanner(
            context = context,
            bluetoothAdapter = bluetoothAdapter,
            permissionHelper = permissionHelper,
            toastMessage = toastMessage,
            scope = scope
        )
    }
}
