/*
 * Supplies BleScanRepositoryImpl to Dagger. get() resolves the stored BleScanner provider and
 * passes the scanner to newInstance, which calls the repository constructor. create wraps a
 * provider, and newInstance skips providers entirely.
 */
package com.example.mybluetoothsample.data.repository;

import com.example.mybluetoothsample.bluetooth.BleScanner;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleScanRepositoryImpl_Factory implements Factory<BleScanRepositoryImpl> {
  private final Provider<BleScanner> bleScannerProvider;

  public BleScanRepositoryImpl_Factory(Provider<BleScanner> bleScannerProvider) {
    this.bleScannerProvider = bleScannerProvider;
  }

  @Override
  public BleScanRepositoryImpl get() {
    return newInstance(bleScannerProvider.get());
  }

  public static BleScanRepositoryImpl_Factory create(Provider<BleScanner> bleScannerProvider) {
    return new BleScanRepositoryImpl_Factory(bleScannerProvider);
  }

  public static BleScanRepositoryImpl newInstance(BleScanner bleScanner) {
    return new BleScanRepositoryImpl(bleScanner);
  }
}
