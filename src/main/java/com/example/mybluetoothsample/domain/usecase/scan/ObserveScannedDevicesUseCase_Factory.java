/*
 * Constructs ObserveScannedDevicesUseCase objects from a BleScanRepository Provider: create()
 * wraps the provider in a factory, then each get() fetches a repository from it and delegates
 * construction to newInstance.
 */
package com.example.mybluetoothsample.domain.usecase.scan;

import com.example.mybluetoothsample.domain.repository.BleScanRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ObserveScannedDevicesUseCase_Factory implements Factory<ObserveScannedDevicesUseCase> {
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  public ObserveScannedDevicesUseCase_Factory(
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
  }

  @Override
  public ObserveScannedDevicesUseCase get() {
    // No caching here: every get() builds a new use case around whatever repository the provider
    // returns.
    return newInstance(bleScanRepositoryProvider.get());
  }

  public static ObserveScannedDevicesUseCase_Factory create(
      Provider<BleScanRepository> bleScanRepositoryProvider) {
    return new ObserveScannedDevicesUseCase_Factory(bleScanRepositoryProvider);
  }

  /**
   * Direct constructor route for code that already has a repository and needs no factory.
   */
  public static ObserveScannedDevicesUseCase newInstance(BleScanRepository bleScanRepository) {
    return new ObserveScannedDevicesUseCase(bleScanRepository);
  }
}
