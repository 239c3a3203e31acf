/*
 * Creates HasBondedDeviceUseCase objects by fetching a BleConnectionRepository from the stored
 * provider and passing it to the use case's constructor. The constructor and create() only keep
 * the provider. Each get() resolves it again and builds a new use case.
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
public final class HasBondedDeviceUseCase_Factory implements Factory<HasBondedDeviceUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public HasBondedDeviceUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public HasBondedDeviceUseCase get() {
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static HasBondedDeviceUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new HasBondedDeviceUseCase_Factory(bleConnectionRepositoryProvider);
  }

  // Builds the use case from a repository already in hand, bypassing the provider; there is no
  // null check here, unlike the module-backed factories.
  public static HasBondedDeviceUseCase newInstance(
      BleConnectionRepository bleConnectionRepository) {
    return new HasBondedDeviceUseCase(bleConnectionRepository);
  }
}
