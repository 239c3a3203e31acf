/*
 * Sets the single BleConnectionRepository field of a CompanionBleService. injectMembers fetches a
 * value from the stored provider and passes it to the static setter, which assigns the field
 * directly.
 */
package com.example.mybluetoothsample;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CompanionBleService_MembersInjector implements MembersInjector<CompanionBleService> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public CompanionBleService_MembersInjector(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  public static MembersInjector<CompanionBleService> create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new CompanionBleService_MembersInjector(bleConnectionRepositoryProvider);
  }

  /**
   * get() runs on every injection, so the provider's scoping decides whether this service and
   * others share the repository.
   */
  @Override
  public void injectMembers(CompanionBleService instance) {
    injectBleConnectionRepository(instance, bleConnectionRepositoryProvider.get());
  }

  public static void injectBleConnectionRepository(CompanionBleService instance,
      BleConnectionRepository bleConnectionRepository) {
    instance.bleConnectionRepository = bleConnectionRepository;
  }
}
