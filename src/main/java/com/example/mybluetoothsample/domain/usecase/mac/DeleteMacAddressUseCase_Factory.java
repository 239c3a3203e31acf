/*
 * Builds DeleteMacAddressUseCase objects for Dagger's dependency graph: the factory holds a
 * Provider of MacAddressRepository, and each get() call pulls a repository from it and passes it
 * to newInstance, which runs the use case constructor.
 */
package com.example.mybluetoothsample.domain.usecase.mac;

import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteMacAddressUseCase_Factory implements Factory<DeleteMacAddressUseCase> {
  /**
   * Read on each get() rather than at construction, so the repository is only resolved when a use
   * case is actually requested.
   */
  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  public DeleteMacAddressUseCase_Factory(Provider<MacAddressRepository> macAddressRepositoryProvider) {
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
  }

  @Override
  public DeleteMacAddressUseCase get() {
    return newInstance(macAddressRepositoryProvider.get());
  }

  public static DeleteMacAddressUseCase_Factory create(
      Provider<MacAddressRepository> macAddressRepositoryProvider) {
    return new DeleteMacAddressUseCase_Factory(macAddressRepositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the use case without going through a
   * Provider.
   */
  public static DeleteMacAddressUseCase newInstance(MacAddressRepository macAddressRepository) {
    return new DeleteMacAddressUseCase(macAddressRepository);
  }
}
