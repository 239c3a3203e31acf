/*
 * Supplies a BluetoothManager to Dagger. Each get() takes a fresh Context from the provider and
 * hands it to the static provideBluetoothManager, which can also be called without a factory
 * instance.
 */
package com.example.mybluetoothsample.di;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBluetoothManagerFactory implements Factory<BluetoothManager> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBluetoothManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothManager get() {
    return provideBluetoothManager(contextProvider.get());
  }

  public static AppModule_ProvideBluetoothManagerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideBluetoothManagerFactory(contextProvider);
  }

  public static BluetoothManager provideBluetoothManager(Context context) {
    // A null from the module throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBluetoothManager(context));
  }
}
