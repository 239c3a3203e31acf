/*
 * Creates ConnectToDeviceUseCase objects, the one use case here that needs two repositories:
 * BleConnectionRepository and BleScanRepository. Both providers are stored at construction and
 * read on every get(), and a new use case is built from the pair each time.
 */
package com.example.mybluetoothsample.domain.usecase.connection;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;
import com.example.mybluetoothsample.domain.repository.BleScanRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ConnectToDeviceUseCase_Factory implements Factory<ConnectToDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  // Supplies the scan repository, the second constructor argument; reading it after the connection
  // repository means a failure in the first skips this one.
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  public ConnectToDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
  }

  @Override
  public ConnectToDeviceUseCase get() {
    // Argument order must match the constructor: connection repository first, scan repository
    // second.
    return newInstance(bleConnectionRepositoryProvider.get(), bleScanRepositoryProvider.get());
  }

  public static ConnectToDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    return new ConnectToDeviceUseCase_Factory(bleConnectionRepositoryProvider, bleScanRepositoryProvider);
  }

  // Builds the use case from repositories already in hand, with no provider calls and no null
  // checks.
  public static ConnectToDeviceUseCase newInstance(
      BleConnectionRepository bleConnectionRepository, BleScanRepository bleScanRepository) {
    return new ConnectToDeviceUseCase(bleConnectionRepository, bleScanRepository);
  }
}
