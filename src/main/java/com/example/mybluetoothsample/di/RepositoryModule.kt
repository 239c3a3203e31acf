/*
 * Maps each repository interface to its implementation with @Binds, so a class asking for the
 * interface gets the class built by its @Inject constructor. The bindings are singletons, so every
 * consumer, including GattConnectionManager in BluetoothModule, shares one instance per repository
 * and sees the same flows.
 */
package com.example.mybluetoothsample.di

import com.example.mybluetoothsample.data.repository.BleConnectionRepositoryImpl
import com.example.mybluetoothsample.data.repository.BleScanRepositoryImpl
import com.example.mybluetoothsample.data.repository.CompanionDeviceRepositoryImpl
import com.example.mybluetoothsample.data.repository.MacAddressRepositoryImpl
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository
import com.example.mybluetoothsample.domain.repository.BleScanRepository
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository
import com.example.mybluetoothsample.domain.repository.MacAddressRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindBleScanRepository(
        impl: BleScanRepositoryImpl
    ): BleScanRepository

    @Binds
    @Singleton
    abstract fun bindCompanionDeviceRepository(
        impl: CompanionDeviceRepositoryImpl
    ): CompanionDeviceRepository

    @Binds
    @Singleton
    abstract fun bindBleConnectionRepository(
        impl: BleConnectionRepositoryImpl
    ): BleConnectionRepository

    /**
     * The implementation reads preferences in its constructor, so that read happens when
     * MacAddressRepository is first injected.
     */
    @Binds
    @Singleton
    abstract fun bindMacAddressRepository(
        impl: MacAddressRepositoryImpl
    ): MacAddressRepository
}
