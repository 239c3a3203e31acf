/*
 * Creates DisconnectDeviceUseCase objects from a BleConnectionRepository. The repository is taken
 * from the stored provider each time get() runs, and every call yields a separate use case.
 */
package com.example.mybluetoothsample.domain.usecase.connection;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DisconnectDeviceUseCase_Factory implements Factory<DisconnectDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public DisconnectDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public DisconnectDeviceUseCase get() {
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static DisconnectDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new DisconnectDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  // Direct construction from an existing repository; the provider is bypassed and no null check is
  // done.
  public static DisconnectDeviceUseCase newInstance(
      BleConnectionRepository bleConnectionRepository) {
    return new DisconnectDeviceUseCase(bleConnectionRepository);
  }
}
