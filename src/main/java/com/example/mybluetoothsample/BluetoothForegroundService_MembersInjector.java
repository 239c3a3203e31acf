/*
 * Fills three repository fields of a BluetoothForegroundService from stored providers.
 * injectMembers calls get() on each provider and passes the result to a static setter, in the
 * order scan, connection, then MAC address. The static setters can also be called directly with
 * ready-made values, without any provider.
 */
package com.example.mybluetoothsample;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;
import com.example.mybluetoothsample.domain.repository.BleScanRepository;
import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BluetoothForegroundService_MembersInjector implements MembersInjector<BluetoothForegroundService> {
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  /**
   * The constructor only stores the providers, so no repository is requested until injectMembers
   * runs.
   */
  public BluetoothForegroundService_MembersInjector(
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  public static MembersInjector<BluetoothForegroundService> create(
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new BluetoothForegroundService_MembersInjector(bleScanRepositoryProvider, bleConnectionRepositoryProvider, macAddressRepositoryProvider);
  }

  /**
   * Each call asks every provider again, so whether services share one repository object depends
   * on the providers' scoping, not on this class.
   */
  @Override
  public void injectMembers(BluetoothForegroundService instance) {
    injectBleScanRepository(instance, bleScanRepositoryProvider.get());
    injectBleConnectionRepository(instance, bleConnectionRepositoryProvider.get());
    injectMacAddressRepository(instance, macAddressRepositoryProvider.get());
  }

  /**
   * The setter assigns the field directly, so the field must be non-private and reachable from
   * this package. The value is stored exactly as passed.
   */
  public static void injectBleScanRepository(BluetoothForegroundService instance,
      BleScanRepository bleScanRepository) {
    instance.bleScanRepository = bleScanRepository;
  }

  public static void injectBleConnectionRepository(BluetoothForegroundService instance,
      BleConnectionRepository bleConnectionRepository) {
    instance.bleConnectionRepository = bleConnectionRepository;
  }

  public static void injectMacAddressRepository(BluetoothForegroundService instance,
      MacAddressRepository macAddressRepository) {
    instance.macAddressRepository = macAddressRepository;
  }
}
