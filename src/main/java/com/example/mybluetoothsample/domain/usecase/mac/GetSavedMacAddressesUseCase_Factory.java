/*
 * Supplies GetSavedMacAddressesUseCase instances to Dagger by wrapping a Provider of
 * MacAddressRepository; get() resolves the repository and hands it to the static newInstance,
 * which calls the constructor, so each get() yields a separate use case.
 */
package com.example.mybluetoothsample.domain.usecase.mac;

import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSavedMacAddressesUseCase_Factory implements Factory<GetSavedMacAddressesUseCase> {
  /**
   * Kept as a Provider rather than a repository so that resolving the repository waits until get()
   * runs.
   */
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public GetSavedMacAddressesUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public GetSavedMacAddressesUseCase get() {
    return newInstance(macAddressRepositoryProvider.get());
  }

  /**
   * Static entry point that wraps the given provider in a new factory; it does not call the
   * provider.
   */
  public static GetSavedMacAddressesUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new GetSavedMacAddressesUseCase_Factory(macAddressRepositoryProvider);
  }

  public static GetSavedMacAddressesUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new GetSavedMacAddressesUseCase(macAddressRepository);
  }
}
