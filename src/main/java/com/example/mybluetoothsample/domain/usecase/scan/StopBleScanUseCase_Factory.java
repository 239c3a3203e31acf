/*
 * Supplies StopBleScanUseCase objects by pairing a BleScanRepository Provider with the use case
 * constructor; create() wraps the provider, and get() resolves it and calls newInstance.
 */
package com.example.mybluetoothsample.domain.usecase.scan;

import com.example.mybluetoothsample.domain.repository.BleScanRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StopBleScanUseCase_Factory implements Factory<StopBleScanUseCase> {
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  public StopBleScanUseCase_Factory(Provider<BleScanRepository> bleScanRepositoryProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
  }

  @Override
  public StopBleScanUseCase get() {
    // A separate use case is constructed per call; the factory holds no instance of its own.
    return newInstance(bleScanRepositoryProvider.get());
  }

  public static StopBleScanUseCase_Factory create(
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    return new StopBleScanUseCase_Factory(bleScanRepositoryProvider);
  }

  /**
   * Static, so it can be used without a factory or Provider once a repository is at hand.
   */
  public static StopBleScanUseCase newInstance(BleScanRepository bleScanRepository) {
    return new StopBleScanUseCase(bleScanRepository);
  }
}
