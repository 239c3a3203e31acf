/*
 * Creates UnbondDeviceUseCase objects from a BleConnectionRepository. The repository is taken from
 * the stored provider on every get(), and each call constructs a separate use case.
 */
package com.example.mybluetoothsample.domain.usecase.bonding;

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
public final class UnbondDeviceUseCase_Factory implements Factory<UnbondDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public UnbondDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public UnbondDeviceUseCase get() {
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static UnbondDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new UnbondDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  // Direct construction path for callers that already hold the repository; the provider is not
  // touched.
  public static UnbondDeviceUseCase newInstance(BleConnectionRepository bleConnectionRepository) {
    return new UnbondDeviceUseCase(bleConnectionRepository);
  }
}
