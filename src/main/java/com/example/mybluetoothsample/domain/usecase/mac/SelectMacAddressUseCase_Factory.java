/*
 * Produces SelectMacAddressUseCase instances for Dagger: the stored MacAddressRepository Provider
 * is read only inside get(), and its result goes straight to newInstance and the use case
 * constructor.
 */
package com.example.mybluetoothsample.domain.usecase.mac;

import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectMacAddressUseCase_Factory implements Factory<SelectMacAddressUseCase> {
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public SelectMacAddressUseCase_Factory(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public SelectMacAddressUseCase get() {
    // Each call constructs a separate use case; this factory caches no instance.
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static SelectMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    // Only stores the provider; nothing is resolved until get() is called on the returned factory.
    return new SelectMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  public static SelectMacAddressUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new SelectMacAddressUseCase(macAddressRepository);
  }
}
