/*
 * Supplies MacAddressRepositoryImpl to Dagger. get() asks the stored SharedPreferences provider
 * for an instance and passes it to newInstance, which calls the repository constructor, so each
 * get() yields a new repository over whatever SharedPreferences the binding provides.
 */
package com.example.mybluetoothsample.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MacAddressRepositoryImpl_Factory implements Factory<MacAddressRepositoryImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  public MacAddressRepositoryImpl_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MacAddressRepositoryImpl get() {
    return newInstance(prefsProvider.get());
  }

  public static MacAddressRepositoryImpl_Factory create(
      Provider<SharedPreferences> prefsProvider) {
    return new MacAddressRepositoryImpl_Factory(prefsProvider);
  }

  public static MacAddressRepositoryImpl newInstance(SharedPreferences prefs) {
    return new MacAddressRepositoryImpl(prefs);
  }
}
