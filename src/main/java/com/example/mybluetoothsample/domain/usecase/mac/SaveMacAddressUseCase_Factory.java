/*
 * Creates SaveMacAddressUseCase objects on demand: create() wraps a MacAddressRepository Provider
 * in this factory, and get() asks that provider for a repository and constructs the use case
 * through newInstance.
 */
package com.example.mybluetoothsample.domain.usecase.mac;

import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SaveMacAddressUseCase_Factory implements Factory<SaveMacAddressUseCase> {
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public SaveMacAddressUseCase_Factory(Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public SaveMacAddressUseCase get() {
    // A new use case object is built on every call; whether the repository behind it is shared
    // depends on what the provider returns.
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static SaveMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new SaveMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  /**
   * Skips the provider entirely and takes an already resolved repository.
   */
  public static SaveMacAddressUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new SaveMacAddressUseCase(macAddressRepository);
  }
}
