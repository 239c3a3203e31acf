/*
 * Builds StartBleScanUseCase objects: the factory keeps a BleScanRepository Provider, and get()
 * resolves it and passes the repository through newInstance into the use case constructor.
 */
package com.example.mybluetoothsample.domain.usecase.scan;

import com.example.mybluetoothsample.domain.repository.BleScanRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StartBleScanUseCase_Factory implements Factory<StartBleScanUseCase> {
  /**
   * Final and set once in the constructor; read only in get().
   */
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  public StartBleScanUseCase_Factory(Provider<BleScanRepository> bleScanRepositoryProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
  }

  @Override
  public StartBleScanUseCase get() {
    // The provider is consulted on each call, so every call produces a new use case.
    return newInstance(bleScanRepositoryProvider.get());
  }

  public static StartBleScanUseCase_Factory create(
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    return new StartBleScanUseCase_Factory(bleScanRepositoryProvider);
  }

  public static StartBleScanUseCase newInstance(BleScanRepository bleScanRepository) {
    return new StartBleScanUseCase(bleScanRepository);
  }
}
